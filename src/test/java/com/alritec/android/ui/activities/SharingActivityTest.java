/*
 * One test walks through sharing from MainActivity's plus button. The long-click menu's item 0
 * opens SharingActivity for the camera, which must write into Pictures/Wink; cancelling the camera
 * closes the screen. Item 1 opens the gallery: the picked picture is shown, and typing a caption
 * turns Skip into Next. The recipients page then needs a selection before Send is enabled, takes
 * bob from the list and adds carl by user name. Send finishes the activity, starts two services in
 * a set order, and leaves one published photo on the server with two recipients and the caption as
 * its first comment. Passing the result back to MainActivity puts the photo in its stream.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.RequestedPhotosUploader;
import com.alritec.android.TestServer;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.Services.ContactsSyncIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The plus button's menu, the pick, the caption, the recipients and the upload. */
@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    @Test
    public void sharesAPickedPhotoWithTwoFriends() throws Exception {
        TestServer.start();
        User bob = TestServer.signIn("bob", "pass", "+447700900002");
        TestServer.signIn("carl", "pass", "+447700900003");
        TestServer.signIn("ann", "pass", "+447700900001");
        // Stores bob in the local user table, so he is the only row on the recipients page.
        TestServer.injector().getInstance(UserDAO.class).insertList(Arrays.asList(bob));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // "photo": the camera, told to write into the temp file; cancelled, the screen closes
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Item 0 is the camera choice, which pick checks by the "openCamera" extra.
        Intent camera = pick(main, 0);
        SharingActivity cancelled = Robolectric.buildActivity(SharingActivity.class, camera).setup().get();
        Intent capture = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told to write its output into the Pictures/Wink folder.
        assertTrue(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().contains("/Pictures/Wink/"));
        // A cancelled capture comes back with no data and must finish the activity.
        shadowOf(cancelled).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        // "gallery": the picked picture is uploaded and shown under the caption
        Intent sharing = pick(main, 1);
        // MainActivity is paused while the sharing screen is in front and resumed later, once the
        // result is handed back.
        controller.pause();
        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, sharing).setup().get();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.fromFile(TestServer.jpeg("picked.jpg"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The picture loads asynchronously, so the test waits until the view exists and its
        // drawable has a bitmap.
        TestServer.waitFor(() -> activity.findViewById(R.id.photoIv) != null
                && ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photoIv)).getDrawable()).getBitmap() != null);
        Button next = (Button) activity.findViewById(R.id.nextBtn);
        // The button's label follows the caption: "Skip" while the caption is empty, "Next" once
        // it has text.
        assertEquals("Skip", next.getText().toString());
        ((EditText) activity.findViewById(R.id.captionEt)).setText("Hello");
        assertEquals("Next", next.getText().toString());
        next.performClick();

        // the recipients: bob from the list, carl added by user name
        TestServer.waitFor(() -> activity.findViewById(android.R.id.list) != null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        TextView title = (TextView) activity.findViewById(R.id.titleTv);
        // Looked up under the list's parent, so the result is the recipients page's own nextBtn,
        // which acts as Send.
        Button send = (Button) ((View) list.getParent()).findViewById(R.id.nextBtn);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // Send stays disabled until at least one recipient is chosen.
        assertFalse(send.isEnabled());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The title counts the selected recipients: one after bob is tapped.
        assertEquals("Send To (1)", title.getText().toString());
        ((EditText) activity.findViewById(R.id.addUserEt)).setText("carl");
        activity.findViewById(R.id.addBtn).performClick();
        // carl is added asynchronously by user name, taking the count to two.
        TestServer.waitFor(() -> "Send To (2)".equals(title.getText().toString()));
        assertTrue(send.isEnabled());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        // Services recorded earlier were drained just before, so the list built below holds only
        // services started by the send.
        send.performClick();
        TestServer.waitFor(activity::isFinishing);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        // Both services must start, contacts sync first and then the uploader, and nothing else.
        assertEquals(Arrays.asList(ContactsSyncIntentService.class.getName(), RequestedPhotosUploader.class.getName()), started);
        // Read as ann, the app's user, straight from the server.
        List<Photo> shared = TestServer.injector().getInstance(Retriever.class).retrieve("me/photos?limit=25");
        assertEquals(1, shared.size());
        assertTrue(shared.get(0).isPublished());
        assertEquals(2, shared.get(0).getUsers().size());
        assertEquals("Hello", shared.get(0).getComments().get(0).getText());

        // back on the stream, the new photo is there
        assertEquals(PhotoActivity.SHARED, shadowOf(activity).getResultCode());
        // Robolectric does not deliver results between activities, so the SHARED result is handed
        // to MainActivity by hand before it resumes.
        shadowOf(main).receiveResult(sharing, PhotoActivity.SHARED, null);
        controller.resume();
        View plus = main.findViewById(R.id.photo_fragment_plus_btn);
        ListView stream = (ListView) ((View) plus.getParent()).findViewById(android.R.id.list);
        // Footer views are excluded, so the count is the photo rows alone.
        assertEquals(1, stream.getCount() - stream.getFooterViewsCount());
    }

    /** The host's media store, which the platform asks to scan a file a targetSdkVersion 19 app
     * hands to the camera; it answers with the file's own URI. */
    public static class MediaScanner extends TestServer.HostProvider {
        /**
         * Ignores the method and extras and answers with a Bundle holding the Uri of the file at
         * the given path under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    /** Opens the plus button's menu and picks an item; gives the activity it starts. */
    private static Intent pick(MainActivity main, int item) {
        // The long click must report that it was handled, or the menu never opened.
        assertTrue(main.findViewById(R.id.photo_fragment_plus_btn).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the dialog's list with no view, using the item index as both position and id.
        menu.getListView().performItemClick(null, item, item);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SharingActivity.class.getName(), intent.getComponent().getClassName());
        // Only item 0, the camera, sets "openCamera"; any other item must leave it false.
        assertEquals(item == 0, intent.getBooleanExtra("openCamera", false));
        return intent;
    }
}
