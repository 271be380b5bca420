/*
 * Tests the seen count on a stream row and the SeenActivity it opens. ann, signed in last, shares
 * one photo to bob, carl and dave. bob likes it, carl downloads a copy, and dave does nothing. The
 * row's seen count is expected to read 1. SeenActivity, opened from that row, must title its list
 * "You sent to" and label its three rows Liked, Seen and Not seen yet.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.ui.fragments.PhotoStreamFragment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.rallafen.ServerComms.ImageModifier;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeenActivityTest {

    @Test
    public void seenCountOpensListOfRecipientsAsLikedSeenOrNotSeenYet() throws Exception {
        TestServer.start();
        User bob = TestServer.signIn("bob", "secret", "+447700900001");
        User carl = TestServer.signIn("carl", "secret", "+447700900003");
        User dave = TestServer.signIn("dave", "secret", "+447700900004");
        TestServer.signIn("ann", "secret", "+447700900002");
        Photo photo = TestServer.share("", bob, carl, dave);
        // bob likes the photo through the ImageModifier under his own credentials; the lambda
        // returns null because TestServer.as expects a value back.
        TestServer.as("bob", "secret", () -> {
            TestServer.injector().getInstance(ImageModifier.class).likePhoto(photo.getId());
            return null;
        });
        // carl fetches a 10 by 10 copy through the ImageDownloader named "alritec", which is what
        // marks the photo as seen by him.
        TestServer.as("carl", "secret", () -> TestServer.injector().getInstance(Key.get(ImageDownloader.class, Names.named("alritec")))
                .downloadImage(photo.getId(), 10, 10));
        PhotoStreamFragment stream = TestServer.stream(1);
        View row = stream.getListView().getChildAt(0);
        // The count is "1": carl downloaded the photo, while bob only liked it.
        assertEquals("1", ((TextView) row.findViewById(R.id.seenTv)).getText().toString());

        row.findViewById(R.id.seenLyt).performClick();
        // The click only records the start, so SeenActivity is built from the intent the stream's
        // activity recorded.
        SeenActivity seen = Robolectric.buildActivity(SeenActivity.class,
                shadowOf(stream.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("You sent to", ((TextView) seen.findViewById(R.id.titleTv)).getText().toString());
        ListView list = seen.getListView();
        // The recipients list fills asynchronously, so the test waits for all three rows.
        TestServer.waitFor(() -> list.getChildCount() == 3);
        // Row i must read states[i]: bob liked, carl saw, dave has not seen it yet.
        String[] states = {"Liked", "Seen", "Not seen yet"};
        for (int i = 0; i < 3; i++)
            assertEquals(states[i], ((TextView) list.getChildAt(i).findViewById(R.id.seenTv)).getText().toString());
    }
}
