/*
 * Each call returns a cursor over all users from the DAO, highest Score first.
 */
package com.rallafen.UI;

import android.database.Cursor;

import com.rallafen.Database.UserDAO;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class UserCursorProvider implements Provider< Cursor > {
    private UserDAO userDAO;

    @Inject public UserCursorProvider( final UserDAO userDAO ) {
        this.userDAO = userDAO;
    }

    @Override public Cursor get() {
        // The leading space keeps the clause apart from whatever text the DAO puts before it.
        return userDAO.getAll( " ORDER BY Score DESC" );
    }
}
