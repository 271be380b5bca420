/*
 * On any broadcast, runs the base RoboGuice handling, logs receipt, and starts
 * PhotosUpdaterService through the injected Application rather than the context passed in.
 */
package com.rallafen.BroadcastReceivers;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.rallafen.Services.PhotosUpdaterService;
import com.google.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;

public class InitialiserReceiver extends RoboBroadcastReceiver{
    /**
     * Durations in milliseconds: ONE_MINUTE is 1000*60 = 60000, so TWO_MINUTE is 120000,
     * TEN_MINUTES 600000 and ONE_HOUR is THIRTY_MINUTES*2 = 3600000.
     */
    private static final int ONE_MINUTE = 1000*60;
    private static final int TWO_MINUTE = ONE_MINUTE*2;
    private static final int TEN_MINUTES = ONE_MINUTE*10;
    private static final int THIRTY_MINUTES = ONE_MINUTE*30;
    private static final int ONE_HOUR = THIRTY_MINUTES*2;

    @Inject
    private LocationManager locationManager;

    @Inject
    private AlarmManager alarmManager;

    @Inject
    private Application application;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        // Called first so the base receiver's handling runs before the injected Application is
        // used.
        super.handleReceive(context, intent);

        Log.d(InitialiserReceiver.class.getSimpleName(), "received it");
        application.startService(new Intent(application, PhotosUpdaterService.class));
    }
}
