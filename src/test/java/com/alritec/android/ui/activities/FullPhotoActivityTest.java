/*
 * Tests the full-size photo screen opened from the photo stream. The open helper scrolls the
 * stream so the wanted row is first on screen, taps its photo, builds the activity from the
 * recorded intent and waits for an image to load. The test checks four things. The user's own
 * photo never lands in the fullSizePhotos disk cache, and a tap closes the screen. Another user's
 * photo is cached, and it can still be shown after the server copy is deleted.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.ui.fragments.PhotoStreamFragment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.FileManagment.BitmapDiskCache;
import com.rallafen.ServerComms.ImageModifier;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullPhotoActivityTest {

    /** Taps the image of the stream's row at the position and shows the full photo it opens. */
    private static FullPhotoActivity open(PhotoStreamFragment stream, int position) throws Exception {
        ListView list = stream.getListView();
        list.setSelection(position);
        // Only the first child of the list is tapped, so the wait makes sure the wanted position
        // is that child.
        TestServer.waitFor(() -> list.getFirstVisiblePosition() == position);
        list.getChildAt(0).findViewById(R.id.photoIv).performClick();
        FullPhotoActivity full = Robolectric.buildActivity(FullPhotoActivity.class,
                shadowOf(stream.getActivity()).getNextStartedActivity()).setup().get();
        ImageView image = full.findViewById(R.id.photoIv);
        TestServer.waitFor(() -> image.getDrawable() != null);
        return full;
    }

    @Test
    public void ownPhotoShowsFromItsFileOthersThroughTheDiskCacheAndATapCloses() throws Exception {
        TestServer.start();
        User bob = TestServer.signIn("bob", "secret", "+447700900001");
        User ann = TestServer.signIn("ann", "secret", "+447700900002");
        Photo others = TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        Photo own = TestServer.share("", bob);
        // The stream is awaited with two rows; the cache checks below expect own at row 0 and
        // others at row 1.
        PhotoStreamFragment stream = TestServer.stream(2);
        BitmapDiskCache cache = TestServer.injector().getInstance(Key.get(BitmapDiskCache.class, Names.named("fullSizePhotos")));

        FullPhotoActivity full = open(stream, 0);
        assertNull(cache.getBitmap(own.getId()));
        ImageView image = full.findViewById(R.id.photoIv);
        // A down and an up at the image centre, 50 ms apart, form a tap. The looper is then
        // advanced one second so any delayed tap handling runs before the finish check.
        long now = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(full.isFinishing());

        open(stream, 1);
        assertNotNull(cache.getBitmap(others.getId()));
        // The photo is deleted on the server under bob's credentials, and reopening row 1 must
        // still load an image, which the disk cache filled above can supply.
        TestServer.as("bob", "secret", () -> {
            TestServer.injector().getInstance(ImageModifier.class).deletePhoto(others.getId());
            return null;
        });
        open(stream, 1);
    }
}
