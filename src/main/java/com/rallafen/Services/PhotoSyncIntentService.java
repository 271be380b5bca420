/*
 * Syncs the stored photos with the server. It builds one PhotoUpdateToken per row of the injected
 * photo cursor, each holding the row's id and Updated value. It sends them with the first row's
 * timestamp through PhotoUpdater and applies the returned insert, update and delete actions to
 * PhotoDAO. When the cursor is empty it instead starts PhotosUpdaterService for a full fetch. When
 * anything changed, it sends NEW_CONTENT on the local broadcast manager.
 */
package com.rallafen.Services;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.rallafen.Data.PhotoUpdateToken;
import com.rallafen.Data.PhotoUpdaterItem;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.ServerComms.PhotoUpdater;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.List;

import roboguice.service.RoboIntentService;

public class PhotoSyncIntentService extends
        RoboIntentService {

    @Inject
    private PhotoUpdater photoUpdater;
    @Inject
    private PhotoDAO photoDAO;
    /**
     * The cursor is injected into the service instance, so every intent that instance handles
     * reads this same cursor; moveToFirst rewinds it each time.
     */
    @Inject
    @Named("photos")
    private Cursor cursor;
    @Inject
    @Named("current")
    private User currentUser;

    public static final String NEW_CONTENT = "com.alritec.android.NEW_CONTENT";

    @Inject
    LocalBroadcastManager localBroadcastManager;

    public PhotoSyncIntentService() {
        super(PhotoSyncIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        long mostRecentTimeStamp = 0L;
        int newPhotos = 0;
        final PhotoUpdateToken[] photoUpdateTokens = new PhotoUpdateToken[cursor.getCount()];
        if (!cursor.moveToFirst()) {
            // No extra is added, so PhotosUpdaterService sees timestamp 0, clears PhotoDAO and
            // fetches the first 25 photos.
            final Intent i = new Intent(this, PhotosUpdaterService.class);
            startService(i);
        } else {
            do {
                // Only row 0 sets the timestamp, so the cursor must list the newest photo first
                // for this to be the most recent one.
                if (cursor.getPosition() == 0) {
                    mostRecentTimeStamp = cursor.getLong(
                            cursor.getColumnIndexOrThrow(
                                    "Timestamp"));
                }
                final PhotoUpdateToken photoUpdateToken = new PhotoUpdateToken();
                photoUpdateToken.setId(cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                "_id")));
                photoUpdateToken.setUpdated(cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                                "Updated")));
                // Positions run from 0 to getCount() - 1, matching the array's length.
                photoUpdateTokens[cursor.getPosition()] = photoUpdateToken;
            } while (cursor.moveToNext());

            try {
                boolean delete = false;
                final List<PhotoUpdaterItem> photos = photoUpdater.updatePhotos(
                        photoUpdateTokens, mostRecentTimeStamp);
                addOwner(photos);
                for (final PhotoUpdaterItem photo : photos) {
                    if (photo.getAction().equals("insert")) {
                        newPhotos++;
						// New photos are stored hidden and counted for the newPhotos extra.
						photo.getPhoto().setHidden(true);
                        photoDAO.insert(photo.getPhoto());
                    } else if (photo.getAction().equals("update")) {
                        photoDAO.insertOrUpdate(photo.getPhoto());
                    } else if (photo.getAction().equals("delete")) {
                        photoDAO.delete(photo.getPhoto().getId());
                        delete = true;
                    }
                }
                // No broadcast is sent when the server returns nothing. The "delete" extra is
                // present only when some row was removed, and action values other than the three
                // are ignored.
                if (photos.size() != 0) {
                    final Intent sendingIntent = new Intent(NEW_CONTENT);
                    sendingIntent.putExtra("newPhotos", newPhotos);
                    if (delete) {
                        sendingIntent.putExtra("delete", true);
                    }
                    localBroadcastManager.sendBroadcast(sendingIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void addOwner(final List<PhotoUpdaterItem> photos) {
        for (int x = 0; x < photos.size(); x++) {
            final User o = photos.get(x).getPhoto().getOwner();
            if (o != null) {
                // This is a substring test: an owner number of +4512345678 matches a current
                // number of 12345678.
                if (o.getNumber().contains(currentUser.getNumber())) {
                    photos.get(x).getPhoto().setIsOwner(true);
                }
            }
        }
    }
}
