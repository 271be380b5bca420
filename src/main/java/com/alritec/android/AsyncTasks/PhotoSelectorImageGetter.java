/*
 * Loads a media-store mini thumbnail for one image id on a background thread and shows it,
 * rotated, in a selectable image view. The constructor records the id, the rotation in degrees and
 * a weak reference to the view, so the pending task does not keep the view alive. call() chooses a
 * decode sample size and builds the rotation matrix before it fetches. onSuccess runs after call()
 * and uses that matrix to rotate the bitmap, then sets the result with center-crop scaling.
 */
package com.alritec.android.AsyncTasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rallafen.Constants;
import com.alritec.android.ui.views.SelectableImageView;

import java.lang.ref.WeakReference;

import roboguice.util.RoboAsyncTask;

public class PhotoSelectorImageGetter extends RoboAsyncTask<Bitmap> {
    private long id;
    private Matrix matrix;
    private WeakReference<SelectableImageView> imageViewReference;
    private int orientation;

    public PhotoSelectorImageGetter(Context context, long id, SelectableImageView imageView, int orientation) {
        super(context);

        this.id = id;
        this.imageViewReference = new WeakReference<SelectableImageView>(imageView);
        this.orientation = orientation;
    }

    @Override
    protected void onInterrupted(Exception e) { }

    @Override
    public Bitmap call() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize();
        setMatrix();

        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
    }

    /**
     * Determines the image size and rounds the sample size up to a multiple of five
     */
    private int calculateSampleSize() {
        int imageSize = Constants.SCREEN_WIDTH / 3;

        // Example: a screen width of 720 gives an image size of 240, and 512 / 240 = 2 in integer
        // division, which roundUp turns into 5. A width of 1539 or more makes the quotient 0, and
        // roundUp(0) stays 0.
        int sampleSize = 512 / imageSize;

        return roundUp(sampleSize);
    }

    int roundUp(int num) {
        return (int) (Math.ceil(num / (double) 5) * 5);
    }

    @Override
    protected void onSuccess(Bitmap bitmap) throws Exception {
        super.onSuccess(bitmap);

        if (!future().isCancelled() && imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            // the media store may have no thumbnail for the id
            if (imageView != null && bitmap != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The matrix from call() rotates by orientation degrees, so 90 turns a 96x128
                // thumbnail into 128x96.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                imageView.setImageDrawable(new BitmapDrawable(rotated));
            }
        }
    }

    private void setMatrix() {
        matrix = new Matrix();
        matrix.postRotate(orientation);
    }
}
