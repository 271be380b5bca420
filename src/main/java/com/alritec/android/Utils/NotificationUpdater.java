/*
 * Refreshes a notification's photo list from the server, telling it through the query whether to
 * mark the notification read. The one-argument form marks it read. The given object is modified
 * and returned.
 */
package com.alritec.android.Utils;

import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.google.inject.Inject;

import java.util.List;

public class NotificationUpdater {
    private Retriever retriever;

    @Inject
    public NotificationUpdater(Retriever retriever) {
        this.retriever = retriever;
    }

    public Notification updateNotification(Notification notification) throws Exception {
        return updateNotification(notification, true);
    }

    public Notification updateNotification(Notification notification, boolean markAsRead) throws Exception {
        List<Photo> photos = retriever.retrieve(createURL(notification.getId(), markAsRead));
        notification.setPhotos(photos);
        return notification;
    }

    private String createURL(String id, boolean markAsRead) {
        // Example: id abc with markAsRead false gives me/notifications/abc/photos?read=false.
        return String.format("me/notifications/%s/photos?read=%s", id, markAsRead);
    }
}
