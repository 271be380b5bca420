package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the push client library's GCMRegistrar. There is no cloud: register() makes the
 * registration id itself and delivers it as the push service would, in a REGISTRATION intent to
 * the app's receiver. The id and the on-server flag are kept in the library's preferences.
 */
public final class GCMRegistrar {
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Unlike the library, which also throws when the Google services framework is missing, this
     * stub checks only the API level.
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8)
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
    }

    public static void checkManifest(Context context) {
        for (String action : new String[] {INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE})
            if (receivers(context, action).isEmpty())
                throw new IllegalStateException("No receiver allowed to receive " + action);
    }

    /**
     * senderIds is ignored and nothing leaves the device: the id is made here and broadcast
     * straight to the app's own receivers.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.putExtra(EXTRA_REGISTRATION_ID, "stand-in-" + UUID.randomUUID());
        for (ResolveInfo receiver : receivers(context, intent.getAction()))
            context.sendBroadcast(new Intent(intent).setClassName(context, receiver.activityInfo.name));
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static List<ResolveInfo> receivers(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return context.getPackageManager().queryBroadcastReceivers(intent, 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
