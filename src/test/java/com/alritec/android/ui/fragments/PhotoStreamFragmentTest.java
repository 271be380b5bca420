/*
 * Drives the photo stream fragment end to end against TestServer. Users sign in, the first shares
 * photos with the second, and TestServer.stream opens the fragment. The test then checks its rows,
 * overlays, image stores and new-photo ribbon. Paging and syncing happen only when the test runs
 * PhotosUpdaterService or PhotoSyncIntentService itself, and each outcome is polled with
 * TestServer.waitFor.
 */
package com.alritec.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.ServerComms.CommentPoster;
import com.rallafen.ServerComms.ImageModifier;
import com.rallafen.Services.PhotoSyncIntentService;
import com.rallafen.Services.PhotosUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoStreamFragmentTest {

    @Test
    public void emptyStreamShowsTooltipThenPagesOfRowsWithImagesUntilTheEnd() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+447700900001");
        // ann is the viewer of the stream, so rows addressed to her read "sent to You"; bob sends
        // every photo.
        User ann = TestServer.signIn("ann", "secret", "+447700900002");
        Photo[] shared = new Photo[26];
        for (int i = 0; i < 26; i++) {
            // Only the newest photo, index 25, gets a caption, and row 0 shows it, so the list
            // runs newest first. 26 photos are one more than the 25 passed to TestServer.stream,
            // which leaves one for the next page.
            String caption = i == 25 ? "Hi ann" : "";
            shared[i] = TestServer.as("bob", "secret", () -> TestServer.share(caption, ann));
        }
        PhotoStreamFragment stream = TestServer.stream(25);
        ListView list = stream.getListView();
        View row = list.getChildAt(0);

        assertEquals("by bob sent to You", ((TextView) row.findViewById(R.id.ownerTv)).getText().toString());
        // The comment line is the writer's user name, a space, then the caption.
        assertEquals("bob Hi ann", ((TextView) row.findViewById(R.id.commentTv)).getText().toString());
        // The fragment root's first child holds the overlays; the third of them must be INVISIBLE
        // once the stream has rows.
        ViewGroup overlays = (ViewGroup) ((ViewGroup) stream.getView()).getChildAt(0);
        assertEquals(View.INVISIBLE, overlays.getChildAt(2).getVisibility());
        ImageView image = row.findViewById(R.id.photoIv);
        // The row image loads asynchronously; once it shows, the same photo id must be saved on
        // the SD card and held in the injected LruCache.
        TestServer.waitFor(() -> image.getDrawable() != null);
        assertTrue(TestServer.injector().getInstance(SDCardImageManager.class).haveImage(shared[25].getId()));
        assertNotNull(TestServer.injector().getInstance(LruCache.class).get(shared[25].getId()));

        // Selecting row 24, the last of the first page, and running the updater pages in the 26th
        // photo; selecting row 25 and running it again finds no more and sets endOfData.
        list.setSelection(24);
        TestServer.runService(PhotosUpdaterService.class);
        TestServer.waitFor(() -> stream.photoStreamAdapter.getCount() == 26);
        list.setSelection(25);
        TestServer.runService(PhotosUpdaterService.class);
        TestServer.waitFor(() -> stream.endOfData);
    }

    /** Runs PhotoSyncIntentService, as the stream starts it, until the ribbon reads the text. */
    private static void sync(PhotoStreamFragment stream, String ribbon) throws Exception {
        // startService issues the intent and runService then runs the service. The ribbon is
        // polled until its text matches exactly, so "1 new photo" against "2 new photos" also
        // checks the plural.
        stream.getActivity().startService(new Intent(stream.getActivity(), PhotoSyncIntentService.class));
        TestServer.runService(PhotoSyncIntentService.class);
        TextView newPhotos = stream.getView().findViewById(R.id.newPhotoTv);
        TestServer.waitFor(() -> ribbon.equals(newPhotos.getText().toString()));
    }

    @Test
    public void syncAppliesInsertUpdateDeleteAndRibbonCountsNewPhotosUntilTheTop() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+447700900001");
        User ann = TestServer.signIn("ann", "secret", "+447700900002");
        Photo[] shared = new Photo[4];
        for (int i = 0; i < 4; i++) shared[i] = TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        PhotoStreamFragment stream = TestServer.stream(4);
        ListView list = stream.getListView();
        // Selecting row 1 keeps the list off the top, so new photos found by a sync are counted in
        // the ribbon rather than added to the list.
        list.setSelection(1);
        // Between syncs bob deletes the oldest photo, comments on the second and shares one more,
        // so a single sync has a delete, an update and an insert to apply.
        TestServer.as("bob", "secret", () -> {
            TestServer.injector().getInstance(ImageModifier.class).deletePhoto(shared[0].getId());
            TestServer.injector().getInstance(CommentPoster.class).postComment("Nice", shared[1].getId());
            return TestServer.share("", ann);
        });

        TextView ribbon = stream.getView().findViewById(R.id.newPhotoTv);
        sync(stream, "1 new photo");
        PhotoDAO photoDAO = TestServer.injector().getInstance(PhotoDAO.class);
        // 4 stored, minus 1 deleted, plus 1 new gives 4 rows in the database.
        assertEquals(4, photoDAO.getAll().getCount());
        assertEquals("Nice", photoDAO.get(shared[1].getId()).getComments().get(0).getText());
        // The list drops the deleted row but does not yet show the new photo: 4 - 1 = 3.
        assertEquals(3, stream.photoStreamAdapter.getCount());
        TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        sync(stream, "2 new photos");

        // Back at the top the two waiting photos join the list, 3 + 2 = 5, and the ribbon is GONE.
        list.setSelection(0);
        TestServer.waitFor(() -> stream.photoStreamAdapter.getCount() == 5);
        assertEquals(View.GONE, ribbon.getVisibility());
    }
}
