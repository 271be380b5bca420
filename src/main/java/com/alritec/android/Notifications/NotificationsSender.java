/*
 * Contract for posting a user-visible notification from a title and message.
 */
package com.alritec.android.Notifications;

public interface NotificationsSender {
    void sendNotification(String title, String message);
}
