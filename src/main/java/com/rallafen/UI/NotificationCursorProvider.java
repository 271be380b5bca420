/*
 * Each call returns a fresh cursor over all notifications from the DAO, ordered by timestamp,
 * newest first.
 */
package com.rallafen.UI;

import android.database.Cursor;

import com.rallafen.Database.NotificationDAO;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * The caller owns the returned cursor and must close it.
 */
public class NotificationCursorProvider implements Provider< Cursor > {
    @Inject private NotificationDAO notificationDAO;

    @Override public Cursor get() {
        return notificationDAO.getAll( NotificationDAO.TIMESTAMP_DESC );
    }
}
