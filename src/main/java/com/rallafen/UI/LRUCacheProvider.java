/*
 * Builds a new bitmap cache sized to a fifth of the app's per-process memory class, in bytes.
 */
package com.rallafen.UI;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class LRUCacheProvider implements Provider< LruCache > {
    private ActivityManager activityManager;

    @Inject public LRUCacheProvider( final ActivityManager activityManager ) {
        this.activityManager = activityManager;
    }

    @Override public LruCache< String, Bitmap > get() {
        // The multiplication comes before the division: a memoryClass of 64 gives 67108864 / 5 =
        // 13421772 after integer division.
        final int cacheSize = 1024 * 1024 * activityManager.getMemoryClass() / 5 ;
        return new ByteSizeLRUCache( cacheSize );
    }
}
