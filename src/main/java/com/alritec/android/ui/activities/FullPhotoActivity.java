/*
 * Shows one photo full screen. onCreate reads a serialized Photo from the launching intent. When
 * the photo reports owned() it is decoded from its Uri on a background task; otherwise it is
 * downloaded by id through the cached downloader. If the local decode returns null, the local task
 * falls back to the same download path. Either task, once it succeeds, is not cancelled and still
 * holds a live view, sets the bitmap, wraps photoView in a PhotoViewAttacher whose tap listener
 * closes the activity, and hides the progress bar.
 */
package com.alritec.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rallafen.AsyncTasks.AsyncCachedBitmapDownloaderTask;
import com.rallafen.Data.Photo;
import com.rallafen.Utils.ImageToBase64Serializer;
import com.rallafen.Utils.ImageToolbox;
import com.alritec.android.R;

import java.lang.ref.WeakReference;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(R.layout.full_photo_activity)
public class FullPhotoActivity extends RoboActivity {

    @InjectView(R.id.photoIv)
    private PhotoView photoView;

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Stays null while the image loads and is created only after a bitmap has been shown; each
     * successful load replaces it.
     */
    PhotoViewAttacher photoAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launching intent must carry a Photo under the "photo" key, or photo is null and the
        // next line throws.
        Photo photo = (Photo) intent.getSerializableExtra("photo");

        // The owned branch passes both the Uri and the id, so the local task can still download by
        // id if decoding gives nothing.
        if(photo.owned())
        {
            new LocalBitmapGetter(this,photo.getUri(),photoView,photo.getId()).execute();
        }
        else {
            new NewAsyncCachedBitmapDownloaderTask(this, photo.getId(), photoView).execute();
        }
    }

    /**
     * Runs the base onSuccess first, then shows the bitmap only if the task was not cancelled and
     * the weakly held view has not been collected.
     */
    protected class NewAsyncCachedBitmapDownloaderTask extends AsyncCachedBitmapDownloaderTask {

        public NewAsyncCachedBitmapDownloaderTask(Context context, String id, ImageView imageView) {
            super(context, id, imageView);
        }

        @Override
        protected void onSuccess(Bitmap bitmap) throws Exception {
            super.onSuccess(bitmap);

            if(!future.isCancelled())
            {
                if(imageViewReference!=null)
                {
                    ImageView imageView = imageViewReference.get();
                    if(imageView!=null)
                    {
                        imageView.setImageBitmap(bitmap);

                        // The attacher is created after the bitmap is set so it wraps the view
                        // with its image already in place. It targets the photoView field, which
                        // is the same view that both callers pass in as imageView.
                        photoAttacher = new PhotoViewAttacher(photoView);
                        photoAttacher.setOnPhotoTapListener(photoTapListener);

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Decodes the owned photo from its Uri off the UI thread. It holds the target view only
     * weakly, so a finished task does not keep a closed activity's view alive.
     */
    protected class LocalBitmapGetter extends RoboAsyncTask<Bitmap>{

        /**
         * Pixel budget of 1024 × 1024, compared with the decoded image's width times height in
         * onSuccess.
         */
        private final long TARGET_RESOLUTION = 1048576;

        private final Uri uri;
        private final WeakReference<ImageView> imageViewReference;
        private String id;

        protected LocalBitmapGetter(Context context, Uri uri, ImageView imageView,String id) {
            super(context);
            this.id=id;
            this.uri=uri;
            imageViewReference=new WeakReference<ImageView>(imageView);
        }

        @Override
        public Bitmap call() throws Exception {
            // A null return is handled in onSuccess by downloading the photo by id instead.
            return ImageToolbox.processImage(FullPhotoActivity.this,uri,ImageToBase64Serializer.TARGET_SIDE,true,false);
        }

        @Override
        protected void onSuccess(Bitmap bitmap) throws Exception {
            super.onSuccess(bitmap);
            // On a null bitmap the fallback download takes over the display, using the context and
            // id this task kept.
            if(bitmap==null)
                new NewAsyncCachedBitmapDownloaderTask(context, id, photoView).execute();
            else
            {
                if(!future.isCancelled())
                {
                    if(imageViewReference!=null)
                    {
                        ImageView imageView = imageViewReference.get();
                        if(imageView!=null)
                        {
                            //Scaling down large images while keeping the aspect ratio

                            long totalSizeOfBitmap = bitmap.getHeight()*bitmap.getWidth();

                            // Scaling starts only at twice the budget, and each side is divided by
                            // the integer ratio of pixels to budget. For example, 3000 × 2000 =
                            // 6,000,000 pixels is at least 2,097,152, so scaledown = 6,000,000 /
                            // 1,048,576 = 5 and the image becomes 600 × 400. A 1500 × 1000 image
                            // (1,500,000 pixels) is left as is.
                            if(totalSizeOfBitmap>=TARGET_RESOLUTION*2)
                            {
                                long scaledown = totalSizeOfBitmap/TARGET_RESOLUTION;

                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scaledown), (int) (bitmap.getHeight() / scaledown), false);
                            }

                            imageView.setImageBitmap(bitmap);

                            photoAttacher = new PhotoViewAttacher(photoView);
                            photoAttacher.setOnPhotoTapListener(photoTapListener);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by both loading paths: a tap anywhere on the photo closes the activity.
     */
    PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            FullPhotoActivity.this.finish();
        }
    };
}
