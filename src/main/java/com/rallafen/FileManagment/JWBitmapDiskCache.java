package com.rallafen.FileManagment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class JWBitmapDiskCache implements BitmapDiskCache {

    private DiskLruCache diskLruCache;

    public JWBitmapDiskCache(File directory, long maxSize) {

        try {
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
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, editor.newOutputStream(0));
        editor.commit();
    }

    @Override
    public synchronized Bitmap getBitmap(String key) throws IOException {

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        InputStream inputStream;
        if (snapshot != null){
            inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        }

        return bitmap;
    }

    @Override
    public void clear() throws IOException {
        diskLruCache.delete();
    }
}
