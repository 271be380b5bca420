/*
 * Supplies a cursor over every phone-number row in the contacts provider, with all columns and the
 * provider's default order.
 */
package com.rallafen.UI;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.rallafen.Utils.MockCursor;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ContactsCursorProvider implements Provider<Cursor> {
    @Inject private ContentResolver contentResolver;

    @Override public Cursor get() {
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                              null, null, null, null);
        // The query can yield null, and a MockCursor takes its place, so callers always get a
        // non-null cursor.
        if (cursor == null) {
            cursor = new MockCursor();
        }
        return cursor;
    }
}
