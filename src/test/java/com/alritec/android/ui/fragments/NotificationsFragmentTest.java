/*
 * Tests the notifications sliding menu in MainActivity. The action bar badge shows the unread
 * count and opens or closes the menu. Closing the menu marks every notification read, both locally
 * and on the server. Tapping a photo notification opens NotificationActivity for that photo, while
 * a FRIEND_JOIN row only closes the menu. menu() gets the fragment's list with its rows built, and
 * readOnServer checks the read state on the server.
 */
package com.alritec.android.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.Utils.NotificationsTask;
import com.alritec.android.ui.activities.MainActivity;
import com.alritec.android.ui.activities.NotificationActivity;
import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.NotificationDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.Services.PhotoSyncIntentService;
import com.rallafen.Services.PhotosUpdaterService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * populateItems makes the ListView create its rows, so getChildAt works without a real layout
     * pass.
     */
    private static ListView menu(MainActivity main) {
        ListView list = ((NotificationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        shadowOf(list).populateItems();
        return list;
    }

    private static boolean readOnServer() throws Exception {
        // Fetches up to 50 Android-channel notifications since time 0 for the current user.
        List<Notification> all = TestServer.injector().getInstance(Retriever.class).retrieve("me/notifications?channel=android&limit=50&since=0");
        // allMatch is true for an empty list, so an empty reply also counts as all read.
        return all.stream().allMatch(Notification::isRead);
    }

    @Test
    public void badgeOpensMenuClosingMarksReadAndPhotoTapOpensIt() throws Exception {
        TestServer.start();
        TestServer.signIn("alice", "pw", "+100");
        // bob is signed in last, so he is the app's user and receives alice's two shares.
        User bob = TestServer.signIn("bob", "pw", "+200");
        TestServer.as("alice", "pw", () -> TestServer.share("Hi", bob));
        Photo newest = TestServer.as("alice", "pw", () -> TestServer.share("Hi again", bob));
        new NotificationsTask(RuntimeEnvironment.getApplication()).call(); // stores them, as their pushes would
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both sync services run before the badge is read.
        TestServer.runService(PhotoSyncIntentService.class);
        TestServer.runService(PhotosUpdaterService.class);

        Button badge = (Button) main.getActionBar().getCustomView().findViewById(R.id.abbg_notif_btn);
        // Two unread notifications give the count "2" and the badge background.
        assertEquals("2", badge.getText().toString());
        assertEquals(R.drawable.notif_btn_bg_badge, shadowOf(badge.getBackground()).getCreatedFromResId());
        badge.performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        // The other test finds its only stored notification at index 1, so index 0 is not a
        // notification row.
        View row = menu(main).getChildAt(1);
        CheckedTextView message = (CheckedTextView) row.findViewById(R.id.messageTv);
        assertEquals("alice sent you a photo", message.getText().toString());
        // Unread notifications show unchecked.
        assertFalse(message.isChecked());
        TestServer.waitFor(() -> ((ImageView) row.findViewById(R.id.photoIv)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) row.findViewById(R.id.profileIv)).getDrawable() instanceof BitmapDrawable);

        // Closing the menu switches to the no-badge background and marks everything read, in the
        // local table (no Read = '0' rows) and on the server.
        badge.performClick();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(R.drawable.notif_btn_bg_nobadge, shadowOf(badge.getBackground()).getCreatedFromResId());
        NotificationDAO notificationDAO = TestServer.injector().getInstance(NotificationDAO.class);
        TestServer.waitFor(() -> notificationDAO.getAll(" WHERE Read = '0'").getCount() == 0 && readOnServer());

        badge.performClick();
        ListView list = menu(main);
        // Reopened, the same row now shows checked, as read.
        assertTrue(((CheckedTextView) list.getChildAt(1).findViewById(R.id.messageTv)).isChecked());
        // Taps position 1 with id 0, the same row as before.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The "ids" extra holds exactly one id, the newest photo's, so row 1 is the latest share.
        assertArrayEquals(new String[] {newest.getId()}, open.getStringArrayExtra("ids"));
        NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        PhotoStreamFragment photos = (PhotoStreamFragment) shown.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals(1, photos.photoStreamAdapter.getCount());
    }

    @Test
    public void friendJoinRowOnlyClosesTheMenu() throws Exception {
        TestServer.start();
        User carol = TestServer.signIn("carol", "pw", "+300");
        // Built by hand and inserted into the local table only; nothing about it is on the server.
        Notification joined = new Notification();
        joined.setId("n1");
        joined.setAction("FRIEND_JOIN");
        joined.setMessage("carol joined Wink");
        joined.getUsers().add(carol);
        TestServer.injector().getInstance(NotificationDAO.class).insert(joined);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Opens the menu through toggle() rather than the badge.
        main.toggle();
        ListView list = menu(main);
        // This row's tag is Boolean false, unlike the photo rows, which start an activity.
        assertEquals(false, list.getChildAt(1).getTag());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        // Runs anything posted to the main looper, so a delayed start would be recorded before the
        // check that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
