/*
 * Shows users from an injected cursor as ContactView rows. Each row is checked when its User is in
 * the public checkedUsers list, which callers fill, and every row stays enabled.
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
import com.alritec.android.ui.views.ContactView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends FriendCursorAdapter {

    /**
     * contains relies on User.equals, so the checked state depends on how User defines equality.
     */
    public List<User> checkedUsers = new ArrayList<User>();
    User currentUser;

    @Inject
    public UserAdapter(Context context, @Named("rousers") Cursor c, @Named("current") User currentUser) {
        super(context, c);
        this.currentUser = currentUser;
    }

    /**
     * Reporting every item as enabled keeps all rows selectable, with no separator rows.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Converted from the row that CursorAdapter has already positioned before calling
        // bindView.
        User user = UserDAO.toObj(cursor);

        ContactView contactView = (ContactView)view;
        contactView.setUser(user, currentUser);
        contactView.setChecked(checkedUsers.contains(user));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new ContactView(context);
    }
}
