/*
 * Fetches photos from the "alritec" server, either scaled with a read flag or at full size. Every
 * method is synchronized on the instance, so calls through one downloader run one at a time.
 */
package com.rallafen.ServerComms.ImageDownloaders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ResponseHandler;

public class EvertaleImageDownloader extends ImageDownloader {

    @Inject
    public EvertaleImageDownloader(@Named("alritec") ServerCommunicator serverCommunicator, ResponseHandler responseHandler){
        this.serverCommunicator = serverCommunicator;
        this.responseHandler = responseHandler;
    }

    /**
     * Width is placed before height in the query. For example, id "42", height 100, width 50 and
     * true give "photos/42?width=50&height=100&seen=true".
     */
    synchronized String createURN(String id, int height, int width, boolean markAsRead) {
        return "photos/" + id + "?width=" + width + "&height=" + height + "&seen=" + markAsRead;
    }

    /**
     * Has no query, so the server is sent no size and no seen flag.
     */
    synchronized String createFullURN(String id) {
        return "photos/" + id;
    }

    public synchronized InputStream downloadFullImageStream(String id) throws IOException{
        String URN = createFullURN(id);
        // The injected handler's result is returned as an InputStream, which the caller must
        // close.
        return responseHandler.handleResponse(serverCommunicator.get(URN));
    }

    public synchronized Bitmap downloadFullImage(String id) throws IOException{
        return BitmapFactory.decodeStream(downloadFullImageStream(id));
    }
}
