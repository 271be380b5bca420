/*
 * Deletes each given photo on the server and then in the local database, empties the list and
 * broadcasts that photos changed.
 */
package com.rallafen.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rallafen.Data.Photo;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.ServerComms.ImageModifier;
import com.google.inject.Inject;

import java.util.List;

import roboguice.util.RoboAsyncTask;

public class AsyncDeleteTask extends RoboAsyncTask {
    private List<Photo> photos;
    @Inject
    private PhotoDAO photoDAO;
    @Inject
    private ImageModifier imageModifier;

    public AsyncDeleteTask(Context context, List<Photo> photos) {
        super(context);
        this.photos = photos;
    }

    @Override
    public Object call() throws Exception {

        // If a delete throws, photos already handled stay deleted, the list is not cleared and
        // onSuccess does not run, so no broadcast is sent.
        for (Photo photo : photos) {
            imageModifier.deletePhoto(photo.getId());
            photoDAO.delete(photo.getId());
        }
        // Clears the caller's own list object, since the field holds the same reference.
        photos.clear();
        return null;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        super.onSuccess(o);

        // Sent locally, where the stream's receivers listen for it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AsyncPhotoTask.UPDATED));
    }
}
