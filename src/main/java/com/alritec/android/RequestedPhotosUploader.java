/*
 * Uploads photos the server has asked for. On each intent it retrieves the requested-photo list
 * and scales each photo from its local uri with ImageToolbox to the serializer's target side. It
 * then posts each bitmap to that photo's file endpoint. Photos are handled one by one on the
 * intent service's worker thread.
 */
package com.alritec.android;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.rallafen.Data.Photo;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.Utils.ImageToBase64Serializer;
import com.rallafen.Utils.ImageToolbox;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import roboguice.service.RoboIntentService;

public class RequestedPhotosUploader extends RoboIntentService {
    @Inject
    private NotificationManager notificationManager;
    public static final int NOTIFICATION_ID = 1234;

    @Inject
    @Named("json")
    private StringSenderImp sender;
    @Inject
    private Retriever retriever;

    public RequestedPhotosUploader() {
        super(RequestedPhotosUploader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            List<Photo> photos = retriever.retrieve(Retriever.REQUESTED_PHOTOS_URN);
            int amountFailed = 0;
            int len = photos.size();

            for (int i = 0; i < len; i++) {
               // A failure on one photo is printed and counted, and the loop moves on to the next
               // photo.
               try {
                    Bitmap bitmap = ImageToolbox.processImage(this,
                            photos.get(i).getUri(),
                            ImageToBase64Serializer.TARGET_SIDE,
                            true,
                            false);
                    sender.post("me/photos/" + photos.get(i).getId() + "/file", bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                   amountFailed++;
                }
            }
        } catch (Exception e) {
            // A retrieval error, including a null list reaching size(), ends the whole run with
            // only a printed trace.
            e.printStackTrace();
        }
    }
}
