/*
 * Each intent carries an image URI: the image is cut to a square no larger than 500 pixels a side,
 * posted to "me/photo" through the JSON sender, and the current user is then fetched and saved
 * locally. The retry delay is the only state shared between intents, kept in SharedPreferences
 * under "waitTime": success removes it, while an IOException doubles it and arms an alarm that
 * redelivers the same URI.
 */
package com.rallafen.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Data.File;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.Utils.ImageToolbox;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import roboguice.service.RoboIntentService;

/**
 * Handles one upload per intent on the IntentService worker thread. An IOException schedules a
 * retry by alarm, with a delay that grows on each failure until an upload succeeds.
 */
public class ProfilePictureUploaderService extends RoboIntentService {
    @Inject @Named("json")  private StringSenderImp sender;
    @Inject private Retriever retriever;
    @Inject private CurrentUserDAO currentUserDAO;
    @Inject private AlarmManager alarmManager;
    @Inject private SharedPreferences sharedPreferences;
    private File file;

    public ProfilePictureUploaderService() {
        super( ProfilePictureUploaderService.class.getSimpleName() );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        final Uri uri = intent.getData();
        Bitmap bitmap = ImageToolbox.processImage( this, uri, 500, true, true );
        // Whichever call in this block throws IOException, the retry repeats the whole sequence,
        // including the post.
        try {
            sender.post("me/photo", bitmap);
            bitmap.recycle();
            User currentUser = retriever.retrieve(Retriever.CURRENT_USER_URL);
            currentUserDAO.save(currentUser);
            // the next failure starts again from the first delay
            sharedPreferences.edit().remove( "waitTime" ).commit();
        }
        catch( IOException e ) {
            // Starting at 5000 ms and doubling, the delays run 5000, 10000, 20000 and so on up to
            // 10240000 ms. The stored value then reaches 20480000, which is not below five hours
            // (18000000 ms), so no alarm is set; the key is not reset, so later failures set none
            // until a success removes it.
            long waitTime = sharedPreferences.getLong( "waitTime", 5000 );
            if ( waitTime < AlarmManager.INTERVAL_HOUR * 5 ) {
                setAlarm( waitTime, uri );
                sharedPreferences.edit().putLong( "waitTime", 2L * waitTime ).commit();
                setAlarm( waitTime, uri );
            }
            e.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a one-shot PendingIntent that restarts this service with the URI as data;
     * ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
     */
    private void setAlarm( long waitTime, Uri uri ) {
        PendingIntent pendingIntent = PendingIntent.getService( getApplicationContext(), 0,
                                                                new Intent(this, ProfilePictureUploaderService.class ).setData( uri ),
                                                                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set( AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + waitTime, pendingIntent);
    }


}
