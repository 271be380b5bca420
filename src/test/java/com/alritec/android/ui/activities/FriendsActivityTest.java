/*
 * Covers the friends screen: reaching it from the main menu, adding a friend by user name, and the
 * order in which FriendsAdapter lists stored users. Adding goes through the stub server, so each
 * step polls for the dialog or row that results. The ordering test writes five users straight into
 * UserDAO and reads the adapter from the injector, with no activity involved.
 */
package com.alritec.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritec.android.R;
import com.alritec.android.TestServer;
import com.alritec.android.ui.adapters.FriendsAdapter;
import com.alritec.android.ui.views.UserView;
import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

    @Test
    public void menuOpensFriendsWhereAUserNameIsAdded() throws Exception {
        TestServer.start();
        TestServer.signIn("bob", "secret", "+34600000002");
        TestServer.signIn("ann", "secret", "+34600000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_friends);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
        EditText name = (EditText) friends.findViewById(R.id.addUserEt);
        Button add = (Button) friends.findViewById(R.id.addBtn);
        ListView list = friends.getListView();

        // A one-letter name keeps the add button disabled, while the three-letter bob enables it,
        // so the shortest accepted length lies between two and three.
        name.setText("b");
        assertFalse(add.isEnabled());
        name.setText("nobody");
        add.performClick();
        // A progress dialog can be the latest dialog while the lookup runs, so the wait skips it
        // until the error alert replaces it.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("There is no user called nobody", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        name.setText("bob");
        assertTrue(add.isEnabled());
        add.performClick();
        // The added user shows up only once the server answers, making the list one row long.
        TestServer.waitFor(() -> list.getCount() == 1);
        UserView row = (UserView) list.getAdapter().getView(0, null, list);
        assertEquals("bob", row.getUser().getUserName());
        assertEquals("bob", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("On Wink", ((TextView) row.findViewById(R.id.infoTv)).getText().toString());
    }

    @Test
    public void friendsAreConnectedUsersBlockedLastThenByScoreAndName() {
        UserDAO userDAO = TestServer.injector().getInstance(UserDAO.class);
        userDAO.insertOrUpdate(user("1", "Zoe", 9, true, User.USER));
        userDAO.insertOrUpdate(user("2", "Bob", 1, false, User.USER));
        userDAO.insertOrUpdate(user("3", "Amy", 1, false, User.USER));
        userDAO.insertOrUpdate(user("4", "Cat", 5, false, User.USER));
        // Dan has state inv rather than User.USER, so he is left out despite his score of 7.
        userDAO.insertOrUpdate(user("5", "Dan", 7, false, "inv"));
        FriendsAdapter adapter = TestServer.injector().getInstance(FriendsAdapter.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getFirstName());
        // Worked order: Zoe is blocked, so she goes last despite her score of 9. The rest sort by
        // descending score, putting Cat (5) ahead of Amy and Bob (1). Amy and Bob tie on score and
        // fall back to first name, so Amy comes before Bob.
        assertEquals(Arrays.asList("Cat", "Amy", "Bob", "Zoe"), names);
    }

    /**
     * Builds a user whose number is a fixed prefix plus the id, so each test user gets a distinct
     * number.
     */
    private static User user(String id, String firstName, int score, boolean blocked, String state) {
        User user = new User();
        user.setId(id);
        user.setFirstName(firstName);
        user.setNumber("+34600" + id);
        user.setScore(score);
        user.setBlocked(blocked);
        user.setState(state);
        return user;
    }
}
