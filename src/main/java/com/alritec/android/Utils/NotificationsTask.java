/*
 * Replaces the local notification table with a fresh download from the server, run as a background
 * task that returns nothing.
 */
package com.alritec.android.Utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.rallafen.Data.Notification;
import com.rallafen.Database.NotificationDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.google.inject.Inject;

import java.util.List;

import roboguice.util.RoboAsyncTask;

public class NotificationsTask extends RoboAsyncTask {

    @Inject
    private NotificationDAO notificationDAO;

    @Inject
    private Retriever retriever;

    public NotificationsTask(Context context) {
        super(context);
    }

    @Override
    public Object call() throws Exception {
        // notifications of the last seven days
        List<Notification> notifications = retriever.retrieve(
                Retriever.NOTIFICATIONS_URL + (System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS));
        // Retrieval runs first, so a failed fetch leaves the stored notifications untouched. The
        // start time is appended to the URL as epoch milliseconds.
        notificationDAO.clear();
        notificationDAO.insertList(notifications);
        return null;
    }
}
