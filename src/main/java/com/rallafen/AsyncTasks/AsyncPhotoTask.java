/*
 * Base for tasks that change one photo. Subclasses change it in call() and invoke updateDb() to
 * write it back under its id. onSuccess then sends the UPDATED local broadcast.
 */
package com.rallafen.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rallafen.Data.Photo;
import com.rallafen.Database.PhotoDAO;
import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

public abstract class AsyncPhotoTask extends RoboAsyncTask {

    protected Photo photo;
    /**
     * Intent action for the broadcast; receivers must register for this exact string.
     */
    public static final String UPDATED = "com.alritec.android.AsyncTasks.AsyncPhotoTask";
    @Inject
    protected LocalBroadcastManager localBroadcastManager;
    @Inject
    protected PhotoDAO photoDAO;

    public AsyncPhotoTask(Context context, Photo photo) {
        super(context);
        this.photo = photo;
    }

    protected void updateDb() {
        photoDAO.update(photo, photo.getId());
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        super.onSuccess(o);

        localBroadcastManager.sendBroadcast(new Intent(UPDATED));
    }
}
