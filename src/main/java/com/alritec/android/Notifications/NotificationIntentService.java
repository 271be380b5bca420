/*
 * Handles each incoming intent by posting the same fixed "Updates" notification through the
 * injected sender; nothing in the intent is read.
 */
package com.alritec.android.Notifications;

import android.content.Intent;

import com.google.inject.Inject;

import roboguice.service.RoboIntentService;

public class NotificationIntentService extends RoboIntentService {
    @Inject
    private NotificationSenderImp notificationSenderImp;

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationSenderImp.sendNotification("Updates", "There are new updates ready");
    }
}
