/*
 * Builds size-scaled profile photo paths for users on the "alritec" server.
 */
package com.rallafen.ServerComms.ImageDownloaders;

import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.apache.http.client.ResponseHandler;

public class ProfilePictureDownloader extends ImageDownloader {

    @Inject
    public ProfilePictureDownloader(@Named("alritec") ServerCommunicator serverCommunicator, ResponseHandler responseHandler){
        this.serverCommunicator = serverCommunicator;
        this.responseHandler = responseHandler;

    }

    /**
     * The flag is ignored. For example, id "7", height 80 and width 60 give
     * "users/7/photo?width=60&height=80".
     */
    synchronized String createURN(String id, int height, int width, boolean unimportant) {
        return "users/" + id + "/photo" + "?width=" + width + "&height=" + height;
    }
}
