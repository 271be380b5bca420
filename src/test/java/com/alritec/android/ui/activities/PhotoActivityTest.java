/*
 * Robolectric tests that drive a photo stream row against the local test server: the like button,
 * the options menu's delete and save items, and the delete task run on its own. signIn starts the
 * server and signs in bob, then ann, before every test, and the assertions treat ann, signed in
 * last, as the app's user. Each test sets up photos with TestServer.share, wrapped in
 * TestServer.as when another user acts. It then works the row's views and checks the result in
 * those views and in the server's stream through serverStream. The app finishes this work
 * asynchronously, so every check on its outcome goes through TestServer.waitFor.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.ui.fragments.PhotoStreamFragment;
import com.rallafen.AsyncTasks.AsyncDeleteTask;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.Retreivers.Retriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The row's like toggle and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /**
     * Filled fresh by signIn before each test; bob is used as a share recipient and ann as the
     * expected liker.
     */
    private User ann, bob;

    @Before
    public void signIn() throws Exception {
        TestServer.start();
        // The order matters: ann must be signed in last, because the tests expect the app to act
        // as her.
        bob = TestServer.signIn("bob", "secret", "+447700900001");
        ann = TestServer.signIn("ann", "secret", "+447700900002");
    }

    /**
     * Reads the user's stream straight from the server by running the Retriever under that user's
     * credentials, so checks do not depend on what the app shows; the password must match the
     * "secret" used at sign-in.
     */
    private static List<Photo> serverStream(String un) throws Exception {
        return TestServer.as(un, "secret", () -> TestServer.injector().getInstance(Retriever.class).retrieve("me/photos?limit=25"));
    }

    /** Opens the first row's options menu and picks the item at the index, as the user does. */
    private static void pick(PhotoStreamFragment stream, int item) {
        // Only row 0 is ever used, so after one pick removes a row, the next pick acts on the row
        // that moved up into position 0.
        stream.getListView().getChildAt(0).findViewById(R.id.optionsBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void likeToggleLikesAndUnlikesAndTheLikesTextFollows() throws Exception {
        // bob shares one photo with an empty caption to ann, so ann's stream has a single row.
        TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        PhotoStreamFragment stream = TestServer.stream(1);
        View row = stream.getListView().getChildAt(0);

        // The first click likes the photo: the text changes and the server's like list then starts
        // with ann.
        row.findViewById(R.id.likeBtn).performClick();
        TestServer.waitFor(() -> "You like this photo".equals(((TextView) row.findViewById(R.id.likeTv)).getText().toString()));
        assertEquals(ann, serverStream("ann").get(0).getLikes().get(0));
        // The second click unlikes it; with no likes left the likes layout is hidden rather than
        // given new text.
        row.findViewById(R.id.likeBtn).performClick();
        TestServer.waitFor(() -> row.findViewById(R.id.likeLyt).getVisibility() == View.GONE);
        assertTrue(serverStream("ann").get(0).getLikes().isEmpty());
    }

    @Test
    public void menuDeletesOwnPhotoOnServerAndHidesAnothersFromTheStream() throws Exception {
        TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        // Takes bob as the server reports him, the owner of the photo he shared, shadowing the
        // field for this test.
        User bob = serverStream("ann").get(0).getOwner();
        TestServer.share("", bob);
        PhotoStreamFragment stream = TestServer.stream(2);

        // Menu item 0 removes the row either way: ann's own photo is deleted on the server, while
        // a photo from bob is only hidden from her stream. After both picks her server stream is
        // empty and bob's still holds one photo.
        pick(stream, 0);
        TestServer.waitFor(() -> stream.photoStreamAdapter.getCount() == 1);
        assertEquals(1, serverStream("bob").size());
        pick(stream, 0);
        TestServer.waitFor(() -> stream.photoStreamAdapter.getCount() == 0);
        assertTrue(serverStream("ann").isEmpty());
        assertEquals(1, serverStream("bob").size());
    }

    @Test
    public void deleteTaskDeletesOnTheServerAndTheStreamFollows() throws Exception {
        // Shared by ann, the app's user, to bob; bob's server stream becomes empty only once the
        // photo is deleted on the server.
        Photo photo = TestServer.share("", bob);
        PhotoStreamFragment stream = TestServer.stream(1);

        // Runs the task directly with a one-photo list, bypassing the menu, with the stream's
        // activity as its context.
        new AsyncDeleteTask(stream.getActivity(), new ArrayList<Photo>(Arrays.asList(photo))).execute();
        TestServer.waitFor(() -> stream.photoStreamAdapter.getCount() == 0);
        assertTrue(serverStream("bob").isEmpty());
    }

    @Test
    public void menuSavesPhotoToPicturesWinkWithMediaScan() throws Exception {
        Photo photo = TestServer.as("bob", "secret", () -> TestServer.share("", ann));
        PhotoStreamFragment stream = TestServer.stream(1);

        // Menu item 1 is the save action.
        pick(stream, 1);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wink/" + photo.getId() + ".jpg");
        // A one-element array, so the polling lambda can hand the found intent back out.
        Intent[] scan = new Intent[1];
        TestServer.waitFor(() -> {
            // Each poll rescans every broadcast recorded so far and keeps the last media-scan
            // intent it finds.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) scan[0] = sent;
            return scan[0] != null;
        });
        // The scan must name exactly the saved file, and that file must hold data.
        assertEquals(Uri.fromFile(saved), scan[0].getData());
        assertTrue(saved.length() > 0);
    }
}
