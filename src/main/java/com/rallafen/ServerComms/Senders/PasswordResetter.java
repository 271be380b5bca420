/*
 * Drives the password reset exchange with the server over JSON. sendNumber posts the phone number
 * to users/retrieve and remembers it under "number". changePassword puts the new password to
 * me/pw, parses the returned User, drops the stored token, and saves the username and new password
 * as the login credentials.
 */
package com.rallafen.ServerComms.Senders;

import android.content.SharedPreferences;

import com.rallafen.Data.Password;
import com.rallafen.Data.PhoneNumber;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.map.ObjectMapper;

public class PasswordResetter{
	
	private static final String PASSWORD_URN = "me/pw";
	private static final String NUMBER_URN = "users/retrieve";

	private WinkBasicResponseHandler handler = new WinkBasicResponseHandler();
	private StringSenderImp sender;
	private SharedPreferences sharedPreferences;
	private ObjectMapper objectMapper;
	
	@Inject
	public PasswordResetter(@Named("json") final StringSenderImp sender, final SharedPreferences sharedPreferences,final ObjectMapper objectMapper){
		this.sender = sender;
		this.sharedPreferences = sharedPreferences;
		this.objectMapper = objectMapper;
	}
	
	public void sendNumber(final PhoneNumber number) throws IOException{
		final HttpResponse response = sender.post(NUMBER_URN, number);
		// The returned body is not used. If handleResponse throws, the number below is not saved.
		handler.handleResponse(response);
		sharedPreferences.edit().putString("number", number.getNumber()).commit();
	}
	
	public void changePassword(final Password password) throws IOException{
		final HttpResponse response = sender.put(PASSWORD_URN, password);
		final String string = handler.handleResponse(response);
		final User user = objectMapper.readValue(string, User.class);
		// A single editor and a single commit mean the token removal and the new un and pw values
		// are written together.
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("token");
		editor.putString("un", user.getUserName()).putString("pw", password.getPw());
		editor.commit();
	}
}
