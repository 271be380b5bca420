/*
 * Posts a simple status-bar notification with a given title and message that opens MainActivity
 * when tapped. The constructor builds the pending intent once, and every sendNotification call
 * reuses it, adding sound, vibration and auto-cancel.
 */
package com.alritec.android.Notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.rallafen.R;
import com.google.inject.Inject;
import com.alritec.android.ui.activities.MainActivity;

public class NotificationSenderImp implements NotificationsSender {
    private Context context;
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;

    @Inject
    public NotificationSenderImp(Context context, NotificationManager notificationManager) {
        this.context = context;
        // setPendingIntent reads context, so it must come after the assignment above.
        setPendingIntent();
        this.notificationManager = notificationManager;
    }

    @Override
    public void sendNotification(String title, String message) {
        Notification notification = new NotificationCompat.Builder(context).getNotification();
        notification.icon = R.drawable.ic_status;
        notification.setLatestEventInfo(context, title, message, pendingIntent);
        notification.tickerText = message;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id 1 makes each call replace the notification this sender posted before,
        // instead of adding another.
        notificationManager.notify(1, notification);
    }

    private void setPendingIntent() {
        Intent newIntent = new Intent(context, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);
    }
}
