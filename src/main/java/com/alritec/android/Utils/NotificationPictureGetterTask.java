/*
 * Loads a small square notification picture by id for an image view. call() looks in the shared
 * friends-photo disk cache under the bare id and downloads only on a miss, storing the download
 * back in the cache. onSuccess sets the result unless the task was cancelled or the weakly held
 * view is gone.
 */
package com.alritec.android.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rallafen.Constants;
import com.rallafen.FileManagment.BitmapDiskCache;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import roboguice.util.RoboAsyncTask;

public class NotificationPictureGetterTask extends RoboAsyncTask<Bitmap> {
    private String id;
    private final WeakReference<ImageView> imageViewReference;

    @Inject
    @Named("alritec")
    private ImageDownloader imageDownloader;

    @Inject
    @Named("friendsPhotos")
    private BitmapDiskCache bitmapDiskCache;

    public NotificationPictureGetterTask(Context context, String id, ImageView imageView) {
        super(context);

        this.id = id;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    public Bitmap call() throws Exception {
        Bitmap bitmap;

        try {
            bitmap = bitmapDiskCache.getBitmap(id);

            if (bitmap == null) {
                bitmap = downloadBitmap();
            }
        } catch (FileNotFoundException e) {
            bitmap = downloadBitmap();
        }

        return bitmap;
    }

    private Bitmap downloadBitmap() throws IOException {
        // Example: a density of 1.5 gives 66 pixels, requested as both width and height.
        int width = (int) (44.0F * Constants.PIXEL_DENSITY);
        Bitmap bitmap = imageDownloader.downloadImage(id, width, width);

        // A null download fails the task before caching, so nothing is stored and onSuccess does
        // not run.
        if (bitmap == null)
            throw new NullPointerException("Bitmap is null");

        bitmapDiskCache.putBitmap(id, bitmap);

        return bitmap;
    }

    @Override
    protected void onSuccess(Bitmap bitmap) throws Exception {
        super.onSuccess(bitmap);

        if (!future.isCancelled() && imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
