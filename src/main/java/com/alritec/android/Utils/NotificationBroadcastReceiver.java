/*
 * Turns a received notification broadcast into a big-picture status-bar notification.
 * handleReceive reads the serialized notification extra and starts NotificationMaker. Its call()
 * refreshes the notification's photo list without marking it read, builds the basic builder, and
 * downloads the first photo and the first user's profile picture. onSuccess adds the photo as the
 * big picture and the profile as the large icon. Any failure after the builder exists still posts
 * the basic notification through onException. Posts are keyed by the hash of the notification id,
 * so a repeat replaces its earlier entry.
 */
package com.alritec.android.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.rallafen.Constants;
import com.rallafen.Data.Notification;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.R;
import com.alritec.android.ui.activities.NotificationActivity;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.RoboAsyncTask;

public class NotificationBroadcastReceiver extends RoboBroadcastReceiver {

    @Override
    protected void handleReceive(Context context, Intent intent) {
        super.handleReceive(context, intent);

        Notification notification = (Notification) intent.getSerializableExtra("notification");

        // A receiver's context is no RoboGuice context: the task is injected from the application.
        new NotificationMaker(context.getApplicationContext(), notification).execute();
    }

    class NotificationMaker extends RoboAsyncTask<Bitmap> {
        private Notification notification;
        private Bitmap profileBitmap;
        private NotificationCompat.Builder builder;

        @Inject private NotificationUpdater notificationUpdater;
        @Inject private NotificationManager notificationManager;

        @Inject
        @Named("alritec")
        private ImageDownloader imageDownloader;

        @Inject
        @Named("profilePicture")
        private ImageDownloader profileImageDownloader;

        protected NotificationMaker(Context context, Notification notification) {
            super(context);
            this.notification = notification;
        }

        @Override
        public Bitmap call() throws Exception {
            // Runs before setBasicNotification, so the builder and the tap intent are built from
            // the refreshed notification.
            notification = notificationUpdater.updateNotification(notification, false);
            setBasicNotification();

            // Example: a pixel density of 2.0 gives a height of 512 pixels, with the full screen
            // width as the width.
            int height = (int) (256.0F * Constants.PIXEL_DENSITY);
            int width = Constants.SCREEN_WIDTH;
            int PHOTO_INDEX = 0;

            // An empty photo list makes get(0) throw, which reaches onException and posts the
            // basic notification.
            Bitmap bitmap = imageDownloader.downloadImage(notification.getPhotos().get(PHOTO_INDEX).getId(), height, width, false);
            Resources res = context.getResources();

            int profileHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int profileWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

            int FROM_USER_INDEX = 0;

            // A failed profile download is ignored; profileBitmap stays null and the notification
            // gets no large icon.
            try {
                profileBitmap = profileImageDownloader.downloadImage(notification.getUsers().get(FROM_USER_INDEX).getId(), profileHeight, profileWidth);
            } catch (Exception e) {

            }

            // A null photo fails the task here, so onException posts the basic notification
            // instead.
            if (bitmap == null)
                throw new NullPointerException("Bitmap is null");

            return bitmap;
        }

        @Override
        protected void onSuccess(Bitmap bitmap) throws Exception {
            super.onSuccess(bitmap);

            if (!future.isCancelled()) {
                // The large icon is set again here because setBasicNotification ran before the
                // profile download, while profileBitmap was still null.
                builder.setLargeIcon(profileBitmap);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bitmap);
                bigPictureStyle.setSummaryText(notification.getMessage());
                builder.setStyle(bigPictureStyle);
                notificationManager.notify(notification.getId().hashCode(), builder.build());
            }
        }

        private void setBasicNotification() {
            Intent intent = new Intent(context, NotificationActivity.class);
            intent.setAction("com.alritec.onlydonesoextrasupdate");
            intent.putExtra("notification", notification.getId());
            intent.putExtra("openNotification", true);
            intent.putExtra("notificationTime", System.currentTimeMillis());
            intent.putExtra("ids", notification.getPhotoIds());
            // This second setAction replaces the first, so the intent carries this action.
            intent.setAction("com.alritec.Action");
            // Using the notification id's hash as the request code keeps each notification's
            // pending intent apart. FLAG_UPDATE_CURRENT refreshes extras such as notificationTime
            // when the same notification is posted again.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notification.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The second setDefaults call replaces the first, leaving lights and vibration as the
            // defaults; sound comes from setSound.
            builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                    .setLargeIcon(profileBitmap)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getMessage())
                    .setTicker(notification.getMessage())
                    .setContentIntent(pendingIntent);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            // the basic notification is only available once the update succeeded
            if (builder != null) {
                notificationManager.notify(notification.getId().hashCode(), builder.build());
            }
        }
    }
}
