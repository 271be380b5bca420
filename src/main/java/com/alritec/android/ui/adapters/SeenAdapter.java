/*
 * Lists the users of a Photo, given through setPhoto, as SeenView rows that also receive the
 * current user and the photo.
 */
package com.alritec.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.ui.views.SeenView;

public class SeenAdapter extends BaseAdapter
{
    private Context context;
    private Photo photo;
    private User currentUser;

    @Inject
    public SeenAdapter(Context context, @Named("current") User currentUser)
    {
        this.context = context;
        this.currentUser = currentUser;
    }

    /**
     * Must be called before the list asks for its count, since getCount and getItem read the photo
     * directly.
     */
    public void setPhoto(Photo photo)
    {
        this.photo = photo;
    }

    /**
     * Row count is the size of the photo's users list, so an empty list gives no rows.
     */
    public int getCount()
    {
        return photo.getUsers().size();
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public User getItem(int position)
    {
        return photo.getUsers().get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        User user = getItem(position);
        // A recycled view is reused as is and rebound, so convertView must be a SeenView.
        SeenView view = (SeenView) convertView;
        if(view == null)
            view = new SeenView(context);

        view.setUser(user, currentUser, photo);

        return view;
    }
}
