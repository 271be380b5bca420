/*
 * Guice provider that builds one JWBitmapDiskCache on its first get call and then keeps returning
 * that instance. The cache lives in the app-private FullSizePhotos directory and is capped at 20
 * MB, which is 20*1024*1024 = 20,971,520 bytes.
 */
package com.rallafen.FileManagment;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class FullSizeDiskCacheProvider implements Provider<BitmapDiskCache> {

    @Inject
    private Context context;

    private long FIVE_MB = 5 * 1024 * 1024;
    private long TWEENTY_MB = 20 * 1024 * 1024;
    private BitmapDiskCache diskCache;

    @Override
    public BitmapDiskCache get() {
        if( diskCache == null ){
            diskCache = new JWBitmapDiskCache(context.getDir("FullSizePhotos", Context.MODE_PRIVATE), TWEENTY_MB);
        }
        return diskCache;
    }
}
