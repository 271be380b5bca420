/*
 * Sends like, unlike and delete-photo requests without reading any response. A like POSTs to
 * me/photos/<id>/like, an unlike DELETEs the same path, and deleting a photo DELETEs
 * me/photos/<id>. All three methods lock the same instance, so calls on one instance run one at a
 * time.
 */
package com.rallafen.ServerComms;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

/**
 * Deals with deleting and liking photos.
 *
 */
public class ImageModifier {
    private static final String URN = "me/photos/";
    private ServerCommunicator serverCommunicator;

    @Inject
    public ImageModifier(@Named("alritec") ServerCommunicator serverCommunicator) {
        this.serverCommunicator = serverCommunicator;
    }

    public synchronized void likePhoto(String photoId) throws IOException {
        serverCommunicator.post(createURN(photoId));
    }

    public synchronized void deleteLike(String photoId) throws IOException {
        serverCommunicator.delete(createURN(photoId));
    }

    public synchronized void deletePhoto(String imageId) throws IOException {
        serverCommunicator.delete(URN+imageId);
    }

    private String createURN(String photoId){
        // For photo id 42 this gives me/photos/42/like.
        return URN+photoId+"/like";
    }
}
