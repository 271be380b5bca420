/*
 * Uploads the phone's contacts and replaces the local user table with the server's answer. On each
 * intent, on the service's worker thread, it posts the contacts as JSON to me/contacts?users=true,
 * lets UserResponseHandler turn the reply into users, then clears UserDAO and inserts them.
 */
package com.rallafen.Services;

import android.content.Intent;

import com.rallafen.Data.Contact;
import com.rallafen.Data.User;
import com.rallafen.Data.providers.ContactsProvider;
import com.rallafen.Database.UserDAO;
import com.rallafen.ServerComms.ResponseHandlers.UserResponseHandler;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.List;

import roboguice.service.RoboIntentService;

public class ContactsSyncIntentService extends
		RoboIntentService {

	@Inject
	@Named("json")
	private StringSenderImp sender;
	@Inject
	private ContactsProvider contactsProvider;
	@Inject
	private UserResponseHandler handler;
	@Inject
	private UserDAO userDAO;

	public ContactsSyncIntentService() {
		super(ContactsSyncIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(final Intent arg) {
		try {
			final List<Contact> contacts = contactsProvider.get();
			final List<User> users = handler.handleResponse(sender.post(
					"me/contacts?users=true", contacts));
			// The table is cleared only after a reply has been parsed, so an IOException leaves
			// the old rows in place.
			userDAO.clear();
			userDAO.insertList(users);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
