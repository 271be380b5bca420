package com.alritec.android.Utils;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's cached images: the disk caches' folders, the images SDCardImageManager saved
 * in the files folder, and the cache folder.
 */
public class CacheCleaner {

    public static void clearCache(Context context) {
        deleteContents(context.getDir("FriendsPhotos", Context.MODE_PRIVATE));
        deleteContents(context.getDir("FullSizePhotos", Context.MODE_PRIVATE));
        deleteContents(context.getFilesDir());
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
