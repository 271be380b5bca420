/*
 * Builds Facebook picture paths for the "facebook" server from a user id alone.
 */
package com.rallafen.ServerComms.ImageDownloaders;

import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.apache.http.client.ResponseHandler;

public class FacebookImageDownloader extends ImageDownloader {

    private static final String PICTURE_URN = "%s/picture";

    @Inject
    public FacebookImageDownloader(@Named("facebook") ServerCommunicator serverCommunicator, ResponseHandler responseHandler){
        this.serverCommunicator = serverCommunicator;
        this.responseHandler = responseHandler;
    }

    /**
     * Height, width and the read flag are ignored. For example, id "123" gives "123/picture".
     */
    String createURN(String id, int height, int width, boolean markAsRead) {
        return String.format(PICTURE_URN, id);
    }
}
