/*
 * Signs four users in, lets ann add cat by name and seeds the local users table with dan. It
 * registers PhoneContacts under the contacts authority, then calls ContactsSyncIntentService's
 * handler directly. The assertions read the users table afterwards: who remains, their state, and
 * which names came from the provider's rows.
 */
package com.rallafen.Services;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alritec.android.TestServer;
import com.rallafen.Data.User;
import com.rallafen.Database.UserDAO;
import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's contacts go to the server, and the users table becomes its answer, which
 * keeps the friends added by name. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncIntentServiceTest {

    @Test
    public void replacesTheUsersWithTheServersAnswerForThePhonesContacts() throws Exception {
        TestServer.start();
        User bob = TestServer.signIn("bob", "pass", "+447700900002");
        User dan = TestServer.signIn("dan", "pass", "+447700900004");
        User cat = TestServer.signIn("cat", "pass", "+447700900003");
        // ann signs in last; she is the user whose contacts are synced and who adds cat below.
        TestServer.signIn("ann", "pass", "+447700900001");
        TestServer.injector().getInstance(Key.get(ServerCommunicator.class, Names.named("alritec"))).post("me/contacts/cat");
        UserDAO userDAO = TestServer.injector().getInstance(UserDAO.class);
        // dan is in the local table but is neither a phone contact nor added by name, so the sync
        // should remove him.
        userDAO.insertList(Arrays.asList(dan));
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        // onHandleIntent is called with a null intent on a freshly created service, without going
        // through startService.
        Robolectric.buildService(ContactsSyncIntentService.class).create().get().onHandleIntent(null);

        // Three users remain: cat added by name, bob matched by number and Eve invited. dan is
        // gone.
        assertEquals(3, userDAO.getAll().getCount());
        assertEquals("cat", userDAO.get(cat.getId()).getUserName());
        User found = userDAO.get(bob.getId());
        assertEquals("con", found.getState());
        // bob's first name comes from his structured-name row, "Robert", not from the display name
        // "Bob".
        assertEquals("Robert", found.getFirstName());
        // An invited contact's id is "c" followed by the digits of the number, here from "+1 555
        // 0100 999".
        User invited = userDAO.get("c15550100999");
        assertEquals("inv", invited.getState());
        assertEquals("Green", invited.getLastName());
    }

    /** The phone's contacts as the host's contacts provider gives them: phone rows and each
     * contact's structured-name row. */
    public static class PhoneContacts extends TestServer.HostProvider {
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor;
            // Phone rows: Bob, with bob's number written in national form, and Eve, whose number
            // belongs to no signed-in user.
            if (uri.equals(Phone.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
                cursor.addRow(new Object[] {1, "Bob", "07700 900002"});
                cursor.addRow(new Object[] {2, "Eve", "+1 555 0100 999"});
            } else {
                // Any other query is answered as a name query: one row in the requested columns,
                // chosen by the first argument as contact id, with values in given-name then
                // family-name order. MatrixCursor.addRow rejects a row whose length differs from
                // the column count, so callers must ask for exactly two columns.
                cursor = new MatrixCursor(columns);
                cursor.addRow(args[0].equals("1") ? new Object[] {"Robert", "Brown"} : new Object[] {"Eve", "Green"});
            }
            return cursor;
        }
    }
}
