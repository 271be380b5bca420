/*
 * Checks ContactsProvider two ways. From the injector it finds no contacts. Built directly on a
 * MatrixCursor of phone rows, it splits first and last names out of the display name. Results are
 * compared as JSON text.
 */
package com.rallafen.Data.providers;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alritec.android.TestServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without a contacts provider: no contacts (MockCursor), and names split from the display name. */
@RunWith(RobolectricTestRunner.class)
public class ContactsProviderTest {

    @Test
    public void splitsDisplayNamesWhereNoNameRowsCome() throws Exception {
        ObjectMapper json = new ObjectMapper();
        assertEquals("[]", json.writeValueAsString(TestServer.injector().getInstance(ContactsProvider.class).get()));

        MatrixCursor phones = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        phones.addRow(new Object[] {1, "Mary Ann Lee", "0101"});
        phones.addRow(new Object[] {2, "Cher", "0202"});
        ContactsProvider provider = new ContactsProvider(phones);
        // The resolver field is assigned directly, from the Robolectric application, since this
        // provider is built with its own cursor.
        provider.contentResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first word becomes fn and the rest ln, so "Mary Ann Lee" gives "Mary" and "Ann Lee";
        // a one-word name leaves ln null.
        assertEquals("[{\"fn\":\"Mary\",\"ln\":\"Ann Lee\",\"number\":\"0101\"},{\"fn\":\"Cher\",\"ln\":null,\"number\":\"0202\"}]",
                json.writeValueAsString(provider.get()));
    }
}
