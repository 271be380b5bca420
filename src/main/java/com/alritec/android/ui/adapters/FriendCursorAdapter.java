/*
 * Base cursor adapter for user lists. It turns the row at a position into a User through UserDAO
 * and finds a row by its UserName column. Subclasses supply the row views.
 */
package com.alritec.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;

public abstract class FriendCursorAdapter extends CursorAdapter {

    public FriendCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
    }

    public User getItem(int position) {
        // Moves the shared cursor itself, so the adapter's cursor is left at this position
        // afterwards.
        getCursor().moveToPosition(position);
        return UserDAO.toObj(getCursor());
    }

    /**
     * Scans from the first row and returns the index of the first row whose UserName equals
     * userName. It returns -1 for an empty cursor or no match, and a null userName never matches.
     * The scan leaves the cursor moved.
     */
    public int findUsernamePosition(String userName) {

        Cursor cursor = getCursor();
        if (cursor.moveToFirst()) {
            do {
                String un = cursor.getString(cursor.getColumnIndexOrThrow("UserName"));
                if (un != null && un.equals(userName)) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }
}
