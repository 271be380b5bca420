/*
 * Drives the comment flow end to end under Robolectric. A photo shared to ann appears in a one-row
 * stream, and its comment button starts the composer. The test checks that send is enabled only
 * once text is typed, that sending stores the comment and closes the composer, and that the stream
 * row then lists both comments. The composer is built from the intent the stream's activity
 * recorded, so the click must happen before the build.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.ui.fragments.PhotoStreamFragment;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Test
    public void commentButtonOpensComposerSendsOnlyTextAndTheRowShowsTheComment() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+447700900001");
        User ann = TestServer.signIn("ann", "secret", "+447700900002");
        // The share runs inside TestServer.as with bob's credentials, which is why the expected
        // row text below credits the first comment to bob while the one sent here shows as You.
        Photo photo = TestServer.as("bob", "secret", () -> TestServer.share("Hi ann", ann));
        PhotoStreamFragment stream = TestServer.stream(1);
        stream.getListView().getChildAt(0).findViewById(R.id.commentBtn).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(stream.getActivity()).getNextStartedActivity()).setup().get();

        View send = comment.findViewById(R.id.sendBtn);
        assertFalse(send.isEnabled());
        ((EditText) comment.findViewById(R.id.commentEt)).setText("Nice one");
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending completes off the main thread, so the test polls until the composer finishes
        // before it reads the database.
        TestServer.waitFor(comment::isFinishing);
        // Index 1 is used because the comment list already holds the shared text at index 0, as
        // the row text checked below shows.
        assertEquals("Nice one", TestServer.injector().getInstance(PhotoDAO.class).get(photo.getId()).getComments().get(1).getText());
        TextView comments = stream.getListView().getChildAt(0).findViewById(R.id.commentTv);
        // The row updates asynchronously. Polling for the exact joined text checks three things
        // together: oldest-first order, the author labels and the newline separator.
        TestServer.waitFor(() -> "bob Hi ann\nYou Nice one".equals(comments.getText().toString()));
    }
}
