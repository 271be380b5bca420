/*
 * Starts PhotosUpdaterService for every broadcast this receiver gets; the incoming intent's action
 * and extras are not read.
 */
package com.rallafen.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallafen.Services.PhotosUpdaterService;

public class DataAvailableBroadcastReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PhotosUpdaterService.class));
    }
}
