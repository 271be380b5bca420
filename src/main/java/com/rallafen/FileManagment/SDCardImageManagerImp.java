/*
 * Saves bitmaps as JPEG files in the app's private internal files directory, using the Context
 * file methods keyed by the given name, and reads them back. Because openFileOutput and
 * openFileInput are used, names must not contain path separators. All four methods are
 * synchronized on the instance, so a save, read, check or delete from one instance never overlaps
 * another.
 */
package com.rallafen.FileManagment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.io.Closeables;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardImageManagerImp implements SDCardImageManager {

    private Context context;
    /**
     * Holds the stream of the most recent save; it is used only inside saveImage.
     */
    private FileOutputStream outputStream;

    @Inject
    public SDCardImageManagerImp(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void saveImage(String path, Bitmap bitmap) throws FileNotFoundException {
        // Open output stream
        outputStream = context.openFileOutput(
                path, Context.MODE_PRIVATE);
        // Save the Bitmap
        try {
            // MODE_PRIVATE has already replaced any existing file of this name. The compress
            // result is not checked, so nothing reports whether encoding succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized Bitmap getImage(String path) throws FileNotFoundException{
        FileInputStream inputStream = context.openFileInput(path);
        try {
            // A missing file throws FileNotFoundException from openFileInput before this point.
            // Data that cannot be decoded makes decodeStream return null.
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            Closeables.closeQuietly(inputStream);
        }
    }

    @Override
    public synchronized void deleteImage(String path) {
        // deleteFile reports whether a file was removed. That result is dropped, so deleting a
        // name that does not exist does nothing.
        context.deleteFile(path);
    }

    @Override
    public synchronized boolean haveImage(String path) {
        // getFileStreamPath resolves the name in the same directory that openFileOutput writes to,
        // so this matches what saveImage created.
        File file = context.getFileStreamPath(path);
        return file.exists();
    }
}
