/*
 * Shows a stream of photos from a cursor, rebuilding a Photo from each row with Jackson decoding
 * its JSON columns, and filling a PhotoView per row. Image loads run as BetterBitmapGetter tasks
 * on a shared pool. Each task looks in the in-memory LruCache, then the SD card store, then
 * downloads and saves, and caches any bitmap it obtains. Binding the last row sends a local
 * LAST_ITEM broadcast, and getLastTimeStamp reports the Timestamp of the last row.
 */
package com.alritec.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.rallafen.Data.Comment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.R;
import com.alritec.android.ui.views.PhotoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

import roboguice.util.RoboAsyncTask;

public class PhotoStreamAdapter extends CursorAdapter {

    /**
     * Action of the local broadcast sent when the last cursor row is bound.
     */
    public static final String LAST_ITEM = "com.alritec.android.ui.LastItem";
    /**
     * Shared by all instances. A value of 0 means not yet measured, and the first download that
     * needs it records the view's measured width.
     */
    public static int imageViewWidth = 0;
    /**
     * At most 10 image loads run at the same time, for all instances together.
     */
    private static final Executor executor = Executors.newFixedThreadPool(10);

    private User user;
    private ObjectMapper objectMapper;
    /**
     * Supplied by the caller and keyed by photo id, so bitmaps can be shared with other holders of
     * the same cache.
     */
    private LruCache<String, Bitmap> cache;

    public PhotoStreamAdapter(Context context, Cursor c, User current, ObjectMapper objectMapper, LruCache<String, Bitmap> cache)
    {
        super(context, c);
        this.cache = cache;
        this.user = current;
        this.objectMapper = objectMapper;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(R.layout.photo_item, parent, false);
    }

    /**
     * Moves the shared cursor to position. Every JSON column must hold valid JSON, or the
     * IOException is rethrown unchecked.
     */
    @Override
    public Object getItem(int position)
    {
        try
        {
            Photo photo = new Photo();

            Cursor c = getCursor();
            c.moveToPosition(position);

            photo.setId(c.getString(c.getColumnIndexOrThrow("_id")));
            photo.setUri(Uri.parse(c.getString(c.getColumnIndexOrThrow("Path"))));
            photo.setTimestamp(c.getLong(c.getColumnIndexOrThrow("Timestamp")));
            // Any positive Published value counts as published, while IsOwner must be exactly 1.
            photo.setPublished(c.getInt(c.getColumnIndexOrThrow("Published")) > 0);
            photo.setLocation(c.getString(c.getColumnIndexOrThrow("Location")));
            photo.setIsOwner(c.getInt(c.getColumnIndexOrThrow("IsOwner")) == 1);

            photo.setOwner(objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Owner")), User.class));

            List<User> likes = objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Likes")), objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            photo.setLikes(likes);

            List<User> users = objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Users")), objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            photo.setUsers(users);

            List<Comment> comments = objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Comments")), objectMapper.getTypeFactory().constructCollectionType(List.class, Comment.class));
            photo.setComments(comments);

            List<User> seen = objectMapper.readValue(c.getString(c.getColumnIndexOrThrow("Seen")), objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
            photo.setSeen(seen);

            return photo;
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // getItem moves the cursor to this same row, so the later getPosition and isLast calls
        // still refer to the bound row.
        Photo photo = (Photo)getItem(cursor.getPosition());

        PhotoView photoView = (PhotoView)view;
        Photo old = photoView.getPhoto();
        // Only restart the image load when the view now shows a different photo
        if(old == null || !old.getId().equals(photo.getId()))
        {
            // A rebind of the same photo skips both the reset and a new load, so the image already
            // loaded stays.
            photoView.reset();

            BetterBitmapGetter t = new BetterBitmapGetter(context, photo.getId(),
                    photoView.imageView);
            // Runs the task's future on the shared pool instead of calling execute on the task.
            executor.execute(t.future());
            photoView.setAsyncTask(t);
        }

        // Runs on every bind, even when the image load was skipped, so the view always gets the
        // current row data and position.
        photoView.set(photo, user, cursor.getPosition());

        // Fires on each bind of the last row, so scrolling back to it sends the broadcast again.
        if(cursor.isLast())
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LAST_ITEM));
    }

    /**
     * Returns the Timestamp of the last row, or 0 for an empty cursor. It leaves the shared cursor
     * at the end.
     */
    public long getLastTimeStamp() {

        Cursor c = getCursor();
        long ts = 0;
        if(c.moveToLast())
        {
            int tsIndex = c.getColumnIndexOrThrow("Timestamp");
            ts = c.getLong(tsIndex);
        }
        return ts;
    }

    class BetterBitmapGetter extends RoboAsyncTask<Bitmap> {

        private String id;
        /**
         * Held weakly so that a pending load does not keep a recycled or destroyed view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        @Inject
        @Named("alritec")
        private ImageDownloader imageDownloader;

        @Inject
        private SDCardImageManager sdCardImageManager;

        protected BetterBitmapGetter(Context context, String id, ImageView view){
            super(context);

            this.id = id;
            imageViewReference = new WeakReference<ImageView>(view);
        }

        @Override
        public Bitmap call() throws Exception {

            // Runs off the main thread. A cache hit returns at once without touching storage.
            Bitmap bitmap = cache.get(id);
            if(bitmap == null)
            {
                try
                {
                    // A null from the card store ends the load with null and no download; only
                    // FileNotFoundException leads to a download.
                    bitmap = sdCardImageManager.getImage(id);
                    if(bitmap == null)
                        return bitmap;
                }
                catch(FileNotFoundException e)
                {
                    // The measured width is taken once and used for both download dimensions. For
                    // example, a view 480 pixels wide requests a 480 by 480 image.
                    if(imageViewWidth == 0)
                        imageViewWidth = imageViewReference.get().getMeasuredWidth();
                    bitmap = imageDownloader.downloadImage(id, imageViewWidth, imageViewWidth);
                    // A failed download throws, so the task ends in failure and nothing is saved
                    // or cached.
                    if(bitmap == null)
                        throw new NullPointerException("Bitmap is null");
                    sdCardImageManager.saveImage(id, bitmap);
                }
                finally
                {
                    // Caches whatever bitmap was obtained from disk or network, even if saving it
                    // to the card then throws.
                    if(bitmap != null)
                    {
                        cache.put(id, bitmap);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onSuccess(Bitmap bitmap) throws Exception {
            super.onSuccess(bitmap);

            // A cancelled future leaves the view untouched, so a stale result is not drawn.
            if(!future.isCancelled())
            {
                if(imageViewReference != null) {
                    final ImageView imageView = imageViewReference.get();

                    if(imageView != null)
                        imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
