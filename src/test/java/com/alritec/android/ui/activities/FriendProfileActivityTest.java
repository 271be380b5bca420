/*
 * Tests blocking a friend from the profile screen and how the blocked flag travels through
 * storage, parcels and list rows. The first test opens the profile from the friends list and
 * blocks after confirming in a dialog. It checks the database, the label and the list icon, then
 * unblocks with no confirmation. The second test runs offline: it writes a user to the DAO,
 * parcels it, and checks that UserView.setUser returns true only when the bound data changed.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.ui.views.UserView;
import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileActivityTest {

    @Test
    public void tappedFriendIsBlockedAfterYesAndUnblockedAtOnce() throws Exception {
        TestServer.start();
        User bob = TestServer.signIn("bob", "secret", "+34600000002");
        TestServer.signIn("ann", "secret", "+34600000001");
        UserDAO userDAO = TestServer.injector().getInstance(UserDAO.class);
        // Storing bob locally is what puts him in the friends list, so row 0 is his.
        userDAO.insertOrUpdate(bob);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = friends.getListView();
        // The row is built through the adapter and passed to performItemClick so the item listener
        // receives a real view.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // The profile is started for a result, and the same intent is later used to hand a
        // cancelled result back to the friends list.
        Intent intent = shadowOf(friends).getNextStartedActivityForResult().intent;
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, intent).setup().get();
        assertEquals("bob", ((TextView) profile.findViewById(R.id.friendUsernameTv)).getText().toString());
        View block = profile.findViewById(R.id.block_user_view);
        TextView label = (TextView) profile.findViewById(R.id.blockTv);

        block.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> userDAO.get(bob.getId()).getBlocked());
        TestServer.waitFor(() -> label.getText().toString().equals("Unblock this user"));
        // After this cancelled result is delivered, a freshly built row 0 must show the blocked
        // icon.
        shadowOf(friends).receiveResult(intent, Activity.RESULT_CANCELED, null);
        UserView shown = (UserView) list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.blockedIv).getVisibility());

        // Clearing the recorded dialogs lets the check below see only what the second click
        // opened: a progress dialog, not a question.
        ShadowDialog.reset();
        block.performClick();
        TestServer.waitFor(() -> !userDAO.get(bob.getId()).getBlocked());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no question first
        TestServer.waitFor(() -> label.getText().toString().equals("Block this user"));
    }

    @Test
    public void blockedStateSurvivesDatabaseAndParcelAndRebindsTheRow() {
        User user = new User();
        user.setId("7");
        user.setUserName("dan");
        user.setNumber("+34600000007");
        user.setState(User.USER);
        UserDAO userDAO = TestServer.injector().getInstance(UserDAO.class);
        userDAO.insertOrUpdate(user);
        UserView view = new UserView(RuntimeEnvironment.getApplication());
        // The first bind into a new view returns true and leaves the blocked icon invisible for an
        // unblocked user.
        assertTrue(view.setUser(userDAO.get("7"), new User()));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.blockedIv).getVisibility());

        user.setBlocked(true);
        userDAO.insertOrUpdate(user);
        // Writing to a parcel and rewinding to position 0 before reading checks that the blocked
        // flag is part of the parcel format.
        Parcel parcel = Parcel.obtain();
        userDAO.get("7").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        User read = User.CREATOR.createFromParcel(parcel);
        assertTrue(read.getBlocked());
        assertTrue(view.setUser(read, new User()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.blockedIv).getVisibility());
        // Binding the same user a second time returns false, so setUser reports only changes, here
        // the flip of the blocked flag.
        assertFalse(view.setUser(read, new User()));
    }
}
