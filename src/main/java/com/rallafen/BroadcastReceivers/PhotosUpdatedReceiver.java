/*
 * Starts ImageDownloaderService for each broadcast received, taking no data from the incoming
 * intent.
 */
package com.rallafen.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallafen.Services.ImageDownloaderService;

public class PhotosUpdatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ImageDownloaderService.class));
    }
}
