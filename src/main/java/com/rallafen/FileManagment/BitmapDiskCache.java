/*
 * Contract for storing bitmaps on disk under a string key, reading them back and clearing the
 * whole store.
 */
package com.rallafen.FileManagment;

import android.graphics.Bitmap;

import java.io.IOException;

public interface BitmapDiskCache {
    void putBitmap(String key, Bitmap bitmap) throws IOException;
    Bitmap getBitmap(String key) throws IOException;
    void clear() throws IOException;
}
