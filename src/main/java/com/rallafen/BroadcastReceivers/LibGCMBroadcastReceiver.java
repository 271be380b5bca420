/*
 * Tells the GCM library's receiver which intent service, by fully qualified class name, handles
 * incoming GCM intents.
 */
package com.rallafen.BroadcastReceivers;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class LibGCMBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.rallafen.Services.GCMIntentService";
    }
}
