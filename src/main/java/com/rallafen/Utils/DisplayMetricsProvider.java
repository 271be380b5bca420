/*
 * Each call fills a new DisplayMetrics object from the window manager's default display, so a
 * caller can change its copy without affecting any other.
 */
package com.rallafen.Utils;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class DisplayMetricsProvider implements Provider< DisplayMetrics > {
    @Inject private WindowManager windowManager;

    @Override public DisplayMetrics get() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( displayMetrics );
        return displayMetrics;
    }
}
