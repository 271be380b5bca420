/*
 * Shows friends from an injected cursor, creating a UserView for each row and binding it with that
 * row's User together with the current user.
 */
package com.alritec.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.ui.views.UserView;

public class FriendsAdapter extends FriendCursorAdapter
{

    private User currentUser;

    /**
     * Guice supplies the cursor bound as rousers and the user bound as current.
     */
    @Inject
    public FriendsAdapter(Context context, @Named("rousers") Cursor c, @Named("current") User currentUser) {
        super(context, c);
        this.currentUser = currentUser;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return new UserView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Reads the row the cursor already sits on rather than calling getItem, so the cursor is
        // not moved again.
        User user = UserDAO.toObj(cursor);
        UserView userView = (UserView)view;
        userView.setUser(user, currentUser);
    }
}
