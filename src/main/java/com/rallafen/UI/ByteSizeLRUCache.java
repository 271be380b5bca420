package com.rallafen.UI;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * A bitmap cache whose size is counted in bytes.
 */
public class ByteSizeLRUCache extends LruCache< String, Bitmap > {

    public ByteSizeLRUCache( final int maxBytes ) {
        super( maxBytes );
    }

    @Override protected int sizeOf( final String key, final Bitmap bitmap ) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
