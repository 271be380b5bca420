/*
 * Likes or unlikes a photo for the current user, first on the local model, then on the server, and
 * then saves the photo to the database.
 */
package com.rallafen.AsyncTasks;

import android.content.Context;

import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.ImageModifier;
import com.google.inject.Inject;
import com.google.inject.name.Named;

public class AsyncLikeTask extends AsyncPhotoTask {
    private boolean like;
    @Inject
    @Named("current")
    private User currentUser;
    @Inject
    private ImageModifier imageModifier;

    public AsyncLikeTask(Context context, Photo photo, boolean like) {
        super(context, photo);
        this.like = like;
    }

    @Override
    public Object call() throws Exception {
        if (like) {
            // The model changes before the server call; if that call throws, the in-memory photo
            // stays changed but is not saved.
            photo.like(currentUser);
            imageModifier.likePhoto(photo.getId());
        } else {
            photo.unlike(currentUser);
            imageModifier.deleteLike(photo.getId());
        }
        updateDb();
        return null;
    }
}
