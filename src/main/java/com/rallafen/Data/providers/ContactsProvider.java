/*
 * Builds one Contact per row of an injected phone-number cursor. For each row it asks the contacts
 * data table for the structured given and family names of that row's contact ID. If that query
 * returns no cursor, it splits the display name on spaces instead. contentResolver is
 * field-injected, so get relies on injection having finished.
 */
package com.rallafen.Data.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.rallafen.Data.Contact;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider implements Provider<List<Contact>> {

    private Cursor cursor;

    @Inject
    public ContentResolver contentResolver;

    @Inject
    public ContactsProvider(@Named("contacts") Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public List<Contact> get() {
        // Capacity is the row count. moveToFirst rewinds the cursor, so each call rereads all
        // rows; the cursor is not closed here.
        List<Contact> contactList = new ArrayList<Contact>(cursor.getCount());
        if(cursor.moveToFirst()){
            do{
                Contact contact = new Contact();

                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact.setPhoneNumber(phoneNumber);

                // Filtering on the structured-name MIME type keeps the contact's other data rows,
                // such as phone or email, out of this result.
                Cursor nameCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME },

                        ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        new String[] {Long.toString(id),ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                        null);
                if(nameCursor!=null) {
                    // If the query works but finds no name row, the contact keeps only its phone
                    // number.
                    if(nameCursor.moveToFirst()){
                        String firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        contact.setFirstName(firstName);
                        String lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        contact.setLastName(lastName);
                    }
                    // Only this per-row name cursor is closed; the injected cursor stays open.
                    nameCursor.close();
                } else {
                    StringBuilder lastName=new StringBuilder();
                    // Example: Mary Ann Lee gives first name Mary and last name Ann Lee; a single
                    // word becomes the first name only.
                    if(name.contains(" ")) {
                        String[] names=name.split(" ");
                        contact.setFirstName(names[0]);
                        for(int i=1; i<names.length; ++i) {
                            lastName.append(names[i]).append(" ");
                        }
                        contact.setLastName(lastName.toString().trim());
                    } else {
                        contact.setFirstName(name);

                    }

                }

                contactList.add(contact);
            }while(cursor.moveToNext());
        }

        return contactList;
    }
}
