/*
 * Queries the device MediaStore for images whose date taken falls between a stored last-accessed
 * time and the current time. The last-accessed time is kept as a millisecond string in
 * SharedPreferences and moves forward only when setLastAccessed is called. Each cursor returned by
 * getCursor is owned by the caller.
 */
package com.rallafen.Database;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.inject.Inject;

public class PlaceholderRetreiver {

    private ContentResolver contentResolver;
    private SharedPreferences sharedPreference;
    private final static String[] projection = {
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns._ID };
    /**
     * Both bounds are bound as arguments by getSelectionArgs: the stored last-accessed value and
     * the current time in milliseconds.
     */
    private final static String selection = MediaStore.Images.ImageColumns.DATE_TAKEN + " BETWEEN ? AND ?";
    private static final String LAST_ACCESSED_KEY = "lastAccessedKey";

    @Inject
    public PlaceholderRetreiver(ContentResolver contentResolver, SharedPreferences sharedPreference) {
        this.contentResolver = contentResolver;
        this.sharedPreference = sharedPreference;

        // When nothing is stored yet, the window starts now, so the first query covers only images
        // taken after construction.
        if (getLastAccessed() == "") setLastAccessed(System.currentTimeMillis());
    }

    public Cursor getCursor(){
        return contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                getSelectionArgs(),
                null
        );
    }

    /**
     * commit writes synchronously, so the next getCursor call sees the new lower bound.
     */
    public void setLastAccessed(long lastAccessed) {
        sharedPreference.edit().putString(LAST_ACCESSED_KEY, Long.toString(lastAccessed)).commit();
    }

    private String getLastAccessed() {
        return sharedPreference.getString(LAST_ACCESSED_KEY, "");
    }

    private String[] getSelectionArgs() {
        return new String[]{
                getLastAccessed(),
                Long.toString(System.currentTimeMillis())
        };
    }
}
