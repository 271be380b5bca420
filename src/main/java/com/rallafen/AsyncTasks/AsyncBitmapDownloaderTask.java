/*
 * Downloads one image by id on a background thread, saves it to the SD card as "profilePicture"
 * and then shows it in an ImageView. A progress dialog is shown in onPreExecute and cancelled
 * after the result arrives. The view is held weakly, so a closed screen can be collected before
 * the download ends.
 */
package com.rallafen.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rallafen.Constants;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.ServerComms.ImageDownloaders.FacebookImageDownloader;
import com.google.inject.Inject;

import java.lang.ref.WeakReference;

import roboguice.util.RoboAsyncTask;

public class AsyncBitmapDownloaderTask extends RoboAsyncTask<Bitmap> {
    @Inject
    private FacebookImageDownloader imageDownloader;
    @Inject
    private SDCardImageManager sdCardImageManager;
    private String id;
    /**
     * Weak so the task does not keep the view alive; get() may return null once the view has been
     * collected.
     */
    private final WeakReference<ImageView> imageViewReference;
    private ProgressDialog progressDialog;
    private Bitmap bitmap;

    public AsyncBitmapDownloaderTask(Context context, String id,
            ImageView imageView) {
        super(context);
        this.id = id;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Fetching details");
    }

    @Override
    protected void onPreExecute() throws Exception {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    public Bitmap call() throws Exception {
        // Requests twice the screen size in each dimension, e.g. 3840 and 2160 for a 1920x1080
        // screen; both values are 0 until Constants has been constructed.
        bitmap = imageDownloader.downloadImage(id, Constants.SCREEN_HEIGHT * 2, Constants.SCREEN_WIDTH * 2);
        sdCardImageManager.saveImage("profilePicture", bitmap);
        return bitmap;
    }

    @Override
    protected void onFinally() throws RuntimeException {
        super.onFinally();
        progressDialog.cancel();
    }

    @Override
    protected void onSuccess(Bitmap t) throws Exception {
        super.onSuccess(t);
        progressDialog.cancel();
        if (future.isCancelled() || imageViewReference == null) {

        } else {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(t);
            }
        }
    }
}
