/*
 * Contract for saving, loading, checking and deleting bitmaps stored under a file name.
 */
package com.rallafen.FileManagment;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;

public interface SDCardImageManager {
    void saveImage(String path, Bitmap bitmap) throws FileNotFoundException;
    Bitmap getImage(String path) throws FileNotFoundException;
    boolean haveImage(String path);
    void deleteImage(String path);
}
