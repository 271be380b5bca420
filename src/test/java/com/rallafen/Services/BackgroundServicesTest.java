/*
 * Runs the background services as broadcasts would start them: a broadcast, then
 * TestServer.runService for each service, then a wait on a broadcast or on saved files. The first
 * test follows boot through the photo updater to the image downloader. The second puts 52 photos
 * straight into the database, sets up and destroys the main screen, and runs FileCleanUpService.
 */
package com.rallafen.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.alritec.android.TestServer;
import com.alritec.android.ui.activities.MainActivity;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.FileManagment.SDCardImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services and receivers that run without a screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    @Test
    public void bootAndConnectivityStartTheUpdaterWhoseUpdatePrefetchesTwentyImages() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+447700900001");
        User ann = TestServer.signIn("ann", "secret", "+447700900002");
        Photo[] shared = new Photo[21];
        // 21 photos is one more than the 20 the update is expected to prefetch.
        for (int i = 0; i < 21; i++) shared[i] = TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestServer.runService(PhotosUpdaterService.class);
        TestServer.runService(ImageDownloaderService.class);
        SDCardImageManager images = TestServer.injector().getInstance(SDCardImageManager.class);
        // The downloader announces DOWNLOADING_FINISHED by broadcast; the recorded broadcasts are
        // polled for it.
        TestServer.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ImageDownloaderService.DOWNLOADING_FINISHED.equals(i.getAction())));
        // The newest 20, indices 1 to 20, are saved; the oldest, index 0, is not.
        for (int i = 1; i < 21; i++) assertTrue(images.haveImage(shared[i].getId()));
        assertFalse(images.haveImage(shared[0].getId()));

        // No assertion follows: this step passes as long as the connectivity broadcast and the
        // updater run raise nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.runService(PhotosUpdaterService.class);
    }

    @Test
    public void cleanUpAfterTheStreamDeletesSavedImagesOfPhotosPastTheNewestFifty() throws Exception {
        TestServer.start();
        User ann = TestServer.signIn("ann", "secret", "+447700900002");
        PhotoDAO photoDAO = TestServer.injector().getInstance(PhotoDAO.class);
        SDCardImageManager images = TestServer.injector().getInstance(SDCardImageManager.class);
        for (int i = 0; i < 52; i++) {
            Photo photo = new Photo();
            photo.setId("p" + i);
            photo.setUri(Uri.parse("file:///sdcard/p" + i + ".jpg"));
            // Timestamps run from 1000 to 1051 with the index, so p51 is the newest and p0 and p1
            // are the oldest two.
            photo.setTimestamp(1000 + i);
            photo.setOwner(ann);
            photoDAO.insert(photo);
            images.saveImage(photo.getId(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }

        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        TestServer.runService(FileCleanUpService.class);
        TestServer.waitFor(() -> !images.haveImage("p1"));
        // 52 - 50 = 2, so p0 and p1 lose their saved images and p2 to p51 keep theirs.
        for (int i = 0; i < 52; i++) assertEquals("p" + i, i >= 2, images.haveImage("p" + i));
    }
}
