/*
 * Lists notifications from an injected cursor. bindView rebuilds a Notification from the current
 * row through getNotification, which decodes the Users and Photos columns from JSON with Jackson.
 * Each row shows the message, a relative time, read or unread styling, the first user's profile
 * picture and, when there is one, the first photo. Image loads run as tasks kept in each
 * ImageView's tag, so a recycled row cancels its old task before starting a new one.
 */
package com.alritec.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.AsyncTasks.ProfilePictureTask;
import com.alritec.android.R;
import com.alritec.android.Utils.NotificationPictureGetterTask;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class NotificationsAdapter extends CursorAdapter {

    private ObjectMapper objectMapper;

    @Inject
    public NotificationsAdapter(Context context, @Named("notifications") Cursor c, ObjectMapper objectMapper){
        super(context, c, false);

        this.objectMapper = objectMapper;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        return LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor){

        // getNotification moves the shared cursor back to this same position, so the data read
        // belongs to the row being bound.
        Notification n = getNotification(cursor.getPosition());

        CheckedTextView messageTv = (CheckedTextView)view.findViewById(R.id.messageTv);
        messageTv.setText(n.getMessage());

        CheckedTextView footerTv  = (CheckedTextView)view.findViewById(R.id.footerTv);
        // A minResolution of 0 allows the finest unit, so a notification 30 seconds old is
        // reported in seconds.
        footerTv.setText(DateUtils.getRelativeTimeSpanString(n.getTime(), System.currentTimeMillis(), 0));


        // Both branches set the background and the checked state, because a recycled view may
        // still carry the other state.
        if(n.isRead()){
            view.setBackgroundResource(R.drawable.read_notification_bg_selector);
            footerTv.setChecked(true);
            messageTv.setChecked(true);
        } else {
            view.setBackgroundResource(R.drawable.new_notification_bg_selector);
            footerTv.setChecked(false);
            messageTv.setChecked(false);
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.profileIv);
        // On a recycled view the tag holds the task started for the previous row, so it is
        // cancelled before a new load begins.
        if(imageView.getTag() != null)
            ((ProfilePictureTask)imageView.getTag()).cancel(true);
        // The placeholder avatar is shown until the new load completes.
        imageView.setImageResource(R.drawable.avatar_photostream);
        // Only the first user is used, so the Users list must not be empty or get(0) throws.
        ProfilePictureTask t = new ProfilePictureTask(context, n.getUsers().get(0), imageView);
        t.execute();
        imageView.setTag(t);


        ImageView photoIv = (ImageView)view.findViewById(R.id.photoIv);
        if(photoIv.getTag() != null)
            ((NotificationPictureGetterTask)photoIv.getTag()).cancel(true);
        // Reset to a grey placeholder first, so the previous row's photo is not left in place.
        photoIv.setImageResource(R.color.InactiveGrey);
        // With no photos the view is hidden. Otherwise only the first photo's id is loaded.
        if(n.getPhotos().size() == 0){
            photoIv.setVisibility(View.GONE);
        }
        else {
            photoIv.setVisibility(View.VISIBLE);
            NotificationPictureGetterTask tt = new NotificationPictureGetterTask(context, n.getPhotos().get(0).getId(), photoIv);
            tt.execute();
            photoIv.setTag(tt);
        }

        // This is a case-insensitive substring test, so any action containing friend_join, in any
        // letter case, tags the row false.
        if(n.getAction().toLowerCase().contains("friend_join"))
            view.setTag(false);
        else
            view.setTag(true);
    }

    /**
     * Builds a Notification from the row at position. A JSON parse failure in Users or Photos
     * surfaces as a RuntimeException.
     */
    public Notification getNotification(int position) {

        try{
            Cursor c = getCursor();
            c.moveToPosition(position);

            Notification n = new Notification();

            c.moveToPosition(position);
            n.setId(c.getString(c.getColumnIndexOrThrow("_id")));
            n.setAction(c.getString(c.getColumnIndexOrThrow("Action")));
            n.setMessage(c.getString(c.getColumnIndexOrThrow("Message")));
            n.setTime(c.getLong(c.getColumnIndexOrThrow("Timestamp")));
            // Read is stored as an integer, and only 1 counts as read; 0 or any other value is
            // unread.
            n.setRead(c.getInt(c.getColumnIndexOrThrow("Read")) == 1 ? true : false);
            // The type factory builds a List of User type, so Jackson decodes each JSON array
            // element into a User rather than a map.
            List<User> users = objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Users")), objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            n.setUsers(users);

            List<Photo> photos = objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Photos")), objectMapper.getTypeFactory().constructCollectionType(List.class, Photo.class));
            n.setPhotos(photos);

            return n;
        }
        catch(IOException e) {
            // Wraps the checked IOException so that bindView and other callers need not declare
            // it.
            throw new RuntimeException(e);
        }
    }
}
