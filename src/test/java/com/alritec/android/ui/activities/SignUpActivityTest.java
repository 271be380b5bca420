package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.rallafen.Data.CurrentUserDAO;
import com.rallafen.Services.ProfilePictureUploaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private SignUpActivity signUp;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /**
     * Fills all three fields and reads Next's enabled state right away, so the button must update
     * as the text changes.
     */
    private boolean type(String un, String pw, String number) {
        ((EditText) signUp.findViewById(R.id.usernameEt)).setText(un);
        ((EditText) signUp.findViewById(R.id.passwordEt)).setText(pw);
        ((EditText) signUp.findViewById(R.id.phoneEt)).setText(number);
        return signUp.findViewById(R.id.nextBtn).isEnabled();
    }

    @Test
    public void nextNeedsNamePasswordAndNumber() {
        // The cases show the lower bounds: a 2-character name, 4-character password and 4-digit
        // number pass, while one character fewer in any one field fails.
        assertTrue(type("al", "1234", "5555"));
        assertFalse(type("a", "1234", "5555"));
        assertFalse(type("al", "123", "5555"));
        assertFalse(type("al", "1234", "555"));
    }

    @Test
    public void signsUpUploadsThePictureAndOpensMain() throws Exception {
        signUp.findViewById(R.id.profileIv).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The Uri carries only the file name, which Gallery resolves inside the app's cache
        // directory.
        Uri picture = Uri.parse("content://gallery/" + TestServer.jpeg("me.jpg").getName());
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        assertTrue(type("alice", "secret", "5550100"));
        signUp.findViewById(R.id.nextBtn).performClick();
        TestServer.waitFor(() -> signUp.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        CurrentUserDAO currentUserDAO = TestServer.injector().getInstance(CurrentUserDAO.class);
        assertEquals("alice", currentUserDAO.get().getUserName());
        // Right after sign-up the user's photo is still 0; the picture is uploaded only once the
        // service runs.
        assertEquals(0, currentUserDAO.get().getPhoto());

        TestServer.runService(ProfilePictureUploaderService.class);
        TestServer.waitFor(() -> currentUserDAO.get().getPhoto() != 0);
    }

    @Test
    public void takenNameShowsTheServersMessage() throws Exception {
        // Another account takes "alice" first, so the sign-up below is refused.
        TestServer.signIn("alice", "other", "+15550199");
        type("alice", "secret", "5550100");
        signUp.findViewById(R.id.nextBtn).performClick();
        // TestServer.alert() gives the text of the alert that was shown, which must be the
        // server's message.
        assertEquals("The user name alice is taken", TestServer.alert());
        assertFalse(signUp.isFinishing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** A phone's gallery: it hands out a picked picture as a content:// Uri that opens a file in
     * the app's cache. */
    public static class Gallery extends TestServer.HostProvider {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only whatever mode is asked for; a name with no file in the cache
            // directory throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
