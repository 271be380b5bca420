/*
 * Holds app-wide values: fixed counts and event label strings, plus screen metrics and heap size
 * that the injected constructor copies into static fields. Module binds it as a singleton, so the
 * statics are filled once, when that instance is created, and read as 0 before then.
 */
package com.rallafen;

import android.app.ActivityManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.inject.Inject;

public class Constants {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int SCREEN_WIDTH_DP;
    public static int SCREEN_HEIGHT_DP;
    public static float PIXEL_DENSITY;
    public static final int AMOUNT_PHOTOS_TO_KEEP = 50;
    public static final int COMMENT_CODE = 1;
    public static int HEAP;
    public static final String MIXPANEL_KEY = "need to get the id";
    public static final String MIXPANEL_SIGNIN_BUTTON_CLICKED = "Signin button clicked";
    public static final String MIXPANEL_PROFILE_SCREEN_LOADED = "Profile info screen loaded";
    public static final String MIXPANEL_NUMBER_SCREEN_LOADED = "Number input screen loaded";
    public static final String MIXPANEL_NUMBER_ATTEMPTED = "Number input attempted";
    public static final String MIXPANEL_NUMBER_INPUT_SUCCEEDED = "Number input succeeded";
    public static final String MIXPANEL_INTRO_COMPLETE = "Intro completed";
    public static final String MIXPANEL_ADD_PHOTO_CLICK = "Add photo button clicked";
    public static final String MIXPANEL_NOTIFICATION_CLICKED = "Notification clicked";

    @Inject
    public Constants(DisplayMetrics metrics, ActivityManager activityManager){
        Log.d(Constants.class.getSimpleName(), "created");
        // Raw pixel counts from the injected DisplayMetrics; density is the scale from dp to
        // pixels, such as 2.0.
        SCREEN_HEIGHT = metrics.heightPixels;
        SCREEN_WIDTH = metrics.widthPixels;
        
        SCREEN_WIDTH_DP = metrics.widthPixels;
        SCREEN_HEIGHT_DP = metrics.heightPixels;
        PIXEL_DENSITY = metrics.density;
        // Memory class is the per-app heap limit in megabytes, e.g. 64.
        HEAP = activityManager.getMemoryClass();
    }

}
