/*
 * Loads a full-size image by id, preferring the shared full-size disk cache and downloading only
 * on a miss, then puts the result into a weakly held ImageView.
 */
package com.rallafen.AsyncTasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rallafen.FileManagment.BitmapDiskCache;
import com.rallafen.ServerComms.ImageDownloaders.EvertaleImageDownloader;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.lang.ref.WeakReference;

import roboguice.util.RoboAsyncTask;

public class AsyncCachedBitmapDownloaderTask extends RoboAsyncTask<Bitmap> {
    @Inject
    private EvertaleImageDownloader imageDownloader;
    @Inject
    @Named("fullSizePhotos")
    private BitmapDiskCache bitmapDiskCache;
    private String id;
    protected final WeakReference<ImageView> imageViewReference;
    public AsyncCachedBitmapDownloaderTask(Context context, String id, ImageView imageView) {
        super(context);
        this.id = id;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    public Bitmap call() throws Exception {
        // The id is the key for both lookup and store, so a later task with the same id is served
        // from disk without a download.
        Bitmap bitmap = bitmapDiskCache.getBitmap(id);

        if (bitmap == null) {
            bitmap = imageDownloader.downloadFullImage(id);
            bitmapDiskCache.putBitmap(id, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onSuccess(Bitmap t) throws Exception {
        super.onSuccess(t);
        // The bitmap is set only if the task was not cancelled and the view has not been
        // collected; otherwise it is dropped.
        if (future.isCancelled() || imageViewReference == null) {

        } else {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(t);
            }
        }

    }
}
