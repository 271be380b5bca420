/*
 * Turns an id and size into a request path, GETs it and decodes the body into a Bitmap. Subclasses
 * supply `createURN` and set both protected fields in their constructors. The stream methods hand
 * back the raw body, and the Bitmap methods decode it.
 */
package com.rallafen.ServerComms.ImageDownloaders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallafen.ServerComms.ServerCommunicator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ResponseHandler;

// Downloads images from a server, building the request path in the subclasses
public abstract class ImageDownloader {

    /**
     * Both fields stay null until a subclass constructor assigns them.
     */
    protected ServerCommunicator serverCommunicator;
    protected ResponseHandler<BufferedInputStream> responseHandler;

    public Bitmap downloadImage(String id, int requiredHeight, int requiredWidth) throws IOException{
        // The three-argument form always marks the image as read.
        return downloadImage(id, requiredHeight, requiredWidth, true);
    }

    abstract String createURN(String id, int height, int width, boolean markAsRead);

    public InputStream downloadImageStream(String id, int requiredHeight, int requiredWidth, boolean markAsRead) throws IOException{
        String URN = createURN(id, requiredHeight, requiredWidth, markAsRead);
        return responseHandler.handleResponse(serverCommunicator.get(URN));
    }

    public Bitmap downloadImage(String id, int requiredHeight, int requiredWidth, boolean markAsRead) throws IOException{
        // BitmapFactory returns null when the body cannot be decoded. The stream is not closed
        // here.
        return BitmapFactory.decodeStream(downloadImageStream(id, requiredHeight, requiredWidth, markAsRead));
    }
}
