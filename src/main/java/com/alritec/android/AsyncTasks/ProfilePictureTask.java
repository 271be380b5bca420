/*
 * Fetches a user's profile picture in the background and sets it on an image view held by weak
 * reference. It first looks in the shared friends-photo disk cache and otherwise downloads the
 * picture at 100x100. The User constructor only unpacks the id and photo number for the main
 * constructor. call() stores what it obtains back in the cache under the same key. onSuccess
 * applies the result unless the task was cancelled or the view has been collected.
 */
package com.alritec.android.AsyncTasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.rallafen.Data.User;
import com.rallafen.FileManagment.BitmapDiskCache;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.R;

import java.lang.ref.WeakReference;

import roboguice.util.RoboAsyncTask;

public class ProfilePictureTask extends RoboAsyncTask<Bitmap>{    
    private String id;
    private long photo;
    private final WeakReference<ImageView> imageViewReference;

    @Inject
    @Named("profilePicture")
    private ImageDownloader imageDownloader;

    @Inject
    @Named("friendsPhotos")
    private BitmapDiskCache bitmapDiskCache;

    public ProfilePictureTask(Context context, User user, ImageView imageView) {
        this(context, user.getId(), user.getPhoto(), imageView);
    }

    public ProfilePictureTask(Context context, String id, long photo, ImageView imageView) {
        super(context);
        this.id = id;
        this.photo = photo;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    public Bitmap call() throws Exception {
        // The key joins the user id and the photo number with "_", so a changed photo number misses
        // the old entry.
        Bitmap bitmap = bitmapDiskCache.getBitmap(id + "_" + photo);
        if (bitmap == null) {
            try {
                bitmap = imageDownloader.downloadImage(id, 100, 100);
            } catch (Exception e) {
                // A failed download falls back to the bundled avatar, which is then cached under
                // the same key. Later tasks for this id and photo number therefore get the avatar
                // from the cache without trying the network.
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yellow_avatar);
            }

            if (bitmap != null)
                bitmapDiskCache.putBitmap(id + "_" + photo, bitmap);
        }

        return bitmap;
    }

    /**
     * Errors are swallowed, so the image view keeps whatever it showed before.
     */
    @Override
    protected void onThrowable(Throwable e) throws RuntimeException { }

    @Override
    protected void onSuccess(Bitmap bitmap) throws Exception {
        super.onSuccess(bitmap);

        if (!future.isCancelled() && imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null)
                imageView.setImageBitmap(bitmap);
        }
    }

}
