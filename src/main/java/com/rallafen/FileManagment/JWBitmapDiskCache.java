/*
 * Stores bitmaps on top of DiskLruCache, with one JPEG value per key in the given directory. Once
 * the total size passes maxSize bytes, the least recently used entries are evicted. The directory
 * and size are kept so that clear can open a fresh cache after deleting the old one. Put and get
 * are synchronized on the instance; clear is not.
 */
package com.rallafen.FileManagment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JWBitmapDiskCache implements BitmapDiskCache {

    private DiskLruCache diskLruCache;
    private final File directory;
    private final long maxSize;

    public JWBitmapDiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;

        try {
            // Opens the cache with app version 1 and one value per entry. If opening fails, the
            // error is only printed and diskLruCache stays null, so later calls throw
            // NullPointerException.
            diskLruCache =  DiskLruCache.open(directory, 1, 1, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public synchronized void putBitmap(String key, Bitmap bitmap) throws IOException {
        if(bitmap == null){
            throw new NullPointerException("JWBitmapDiskCache: bitmap is null");
        }

        DiskLruCache.Editor editor;

        editor = diskLruCache.edit(key);
        OutputStream outputStream = editor.newOutputStream(0);
        boolean written = false;
        try {
            // Quality 100 is the highest JPEG setting. compress returns false when encoding fails,
            // and that result decides between commit and abort below.
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            outputStream.close();
            // The stream is closed before commit so that all bytes are on disk. A failed compress,
            // or an exception while compressing, aborts the edit and keeps any earlier value for
            // the key.
            if (written) editor.commit(); else editor.abort();
        }
    }

    @Override
    public synchronized Bitmap getBitmap(String key) throws IOException {

        Bitmap bitmap = null;
        // A missing key gives a null snapshot, so the method returns null. A stored file that
        // BitmapFactory cannot decode also gives null.
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        InputStream inputStream;
        if (snapshot != null){
            try {
                inputStream = snapshot.getInputStream(0);
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } finally {
                // Closing in finally releases the snapshot's stream even when decoding throws.
                snapshot.close();
            }
        }

        return bitmap;
    }

    @Override
    public void clear() throws IOException {
        diskLruCache.delete();
        // delete also closes the cache, so an empty one is opened for later puts and gets
        diskLruCache = DiskLruCache.open(directory, 1, 1, maxSize);
    }
}
