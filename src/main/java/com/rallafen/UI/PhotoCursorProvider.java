/*
 * Each call returns a new cursor over every photo the DAO holds, ordered by timestamp with the
 * newest first.
 */
package com.rallafen.UI;

import android.database.Cursor;

import com.rallafen.Database.PhotoDAO;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class PhotoCursorProvider implements Provider< Cursor > {
    @Inject private PhotoDAO photoDAO;

    @Override public Cursor get() {
        return photoDAO.getAll( PhotoDAO.TIMESTAMP_DESC_QUERY );
    }
}
