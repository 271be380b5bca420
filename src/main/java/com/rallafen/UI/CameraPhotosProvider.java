/*
 * Supplies a cursor over the external MediaStore images whose taken-time lies between a fixed
 * start instant and now, with four columns and the newest-added images first.
 */
package com.rallafen.UI;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class CameraPhotosProvider implements Provider<Cursor> {
    @Inject private ContentResolver contentResolver;
    /**
     * The two placeholders are bound, as strings, to the start and end instants. Rows whose
     * DATE_TAKEN is null fail the BETWEEN test and are left out.
     */
    private static final String selection = MediaStore.Images.ImageColumns.DATE_TAKEN + " BETWEEN ? AND ?";
    private static final String[] projection = {MediaStore.Images.ImageColumns.DATE_TAKEN,
                                                MediaStore.Images.ImageColumns.DATA,
                                                MediaStore.Images.ImageColumns._ID,
                                                MediaStore.Images.ImageColumns.ORIENTATION};


    @Override public Cursor get() {
        long startDate = 1262304000000l; //Jan 1, 2010

        // The sort is by DATE_ADDED, while the filter is on DATE_TAKEN.
        return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                                     new String[]{Long.toString(startDate), Long.toString(System.currentTimeMillis())},
                                     MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
    }
}
