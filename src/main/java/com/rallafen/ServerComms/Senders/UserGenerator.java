/*
 * Registers a new user: sendUser posts the NewUser as JSON to users, saves its username and
 * password under "un" and "pw", and returns the server's reply parsed as a User.
 */
package com.rallafen.ServerComms.Senders;

import android.content.SharedPreferences;

import com.rallafen.Data.NewUser;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.map.ObjectMapper;

public class UserGenerator {

	private static final String USER_URN = "users";
	private WinkBasicResponseHandler handler = new WinkBasicResponseHandler();
	private StringSenderImp sender;
	private SharedPreferences sharedPreferences; 
	private ObjectMapper objectMapper;
	
	@Inject
	public UserGenerator(@Named("json") final StringSenderImp sender, final SharedPreferences sharedPreferences, final ObjectMapper objectMapper){
		this.sender = sender;
		this.sharedPreferences = sharedPreferences;
		this.objectMapper = objectMapper;
	}
	
	public User sendUser(final NewUser newUser) throws IOException {
		final HttpResponse response = sender.post(USER_URN, newUser);
		final String string = handler.handleResponse(response);
		// The credentials are saved before the reply is parsed, so an unreadable body still leaves
		// them stored. The two values go in separate commits, not together.
		sharedPreferences.edit().putString("un", newUser.getUn()).commit();
		sharedPreferences.edit().putString("pw", newUser.getPw()).commit();
		return objectMapper.readValue(string, User.class);
	}
}
