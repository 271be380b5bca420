/*
 * Handles Google Cloud Messaging events for the app. onMessage reads the "notification" extra and
 * then either starts PhotoSyncIntentService, ignores the message, or parses it as a Notification,
 * stores it and sends an ordered broadcast. onRegistered posts the new registration id to
 * devices/gcm_token, and onUnregistered deletes it there.
 */
package com.rallafen.Services;

import android.content.Context;
import android.content.Intent;

import com.rallafen.Data.GCMToken;
import com.rallafen.Data.Notification;
import com.rallafen.Database.NotificationDAO;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class GCMIntentService extends RoboGCMIntentService {

    @Inject
    @Named("json")
    private StringSenderImp sender;

    @Inject
    private NotificationDAO notificationDAO;

    @Inject
    private ObjectMapper objectMapper;

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        String notificationString;
        // Messages without the extra are dropped. The tests use contains, so any payload text
        // holding "update_stream" goes to the sync branch, even if it is notification JSON.
        if ((notificationString = intent.getStringExtra("notification")) != null)
            try {
                if (notificationString.contains("update_stream")) {
                    startService(new Intent(this, PhotoSyncIntentService.class));
                } else if (notificationString.contains("update_notification")) {
                } else {
                    final Notification notification = objectMapper.readValue(notificationString,
                            Notification.class);
                    notificationDAO.insertOrUpdate(notification);
                    // An ordered broadcast reaches receivers one after another, and each can abort
                    // it. The Notification travels as an extra, which requires it to be Parcelable
                    // or Serializable.
                    final Intent notificationIntent = new Intent("com.alritec.android.Notifications.NEW");
                    notificationIntent.putExtra("notification", notification);
                    sendOrderedBroadcast(notificationIntent, null);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onError(final Context context, final String s) {
    }

    @Override
    protected void onRegistered(final Context context, final String regId) {
        try {
            // Only a status below 300 marks the device as registered on the server in
            // GCMRegistrar. Other statuses and IOExceptions leave it unmarked.
            if (sender.post("devices/gcm_token", new GCMToken(regId)).getStatusLine().getStatusCode() < 300)
                GCMRegistrar.setRegisteredOnServer(context, true);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(final Context context, final String s) {
        try {
            sender.delete("devices/gcm_token");
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    class Model {
        private String action;

        public Model() {
        }

        public String getAction() {
            return action;
        }

        public void setAction(final String action) {
            this.action = action;
        }

    }
}
