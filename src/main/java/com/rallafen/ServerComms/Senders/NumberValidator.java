/*
 * Sends a phone number for validation and keeps the token the server returns. validateNumber posts
 * the PhoneNumber as JSON to users/validate, reads the body through WinkBasicResponseHandler,
 * parses it back into a PhoneNumber, and stores its token under the "token" preference before
 * returning it.
 */
package com.rallafen.ServerComms.Senders;

import android.content.SharedPreferences;

import com.rallafen.Data.PhoneNumber;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.map.ObjectMapper;

public class NumberValidator {
	
	private static final String VALIDATE_URN = "users/validate";
	private WinkBasicResponseHandler handler = new WinkBasicResponseHandler();
	private StringSenderImp sender;
	private SharedPreferences sharedPreferences; 
	private ObjectMapper objectMapper;
	
	@Inject
	public NumberValidator(@Named("json") final StringSenderImp sender, final SharedPreferences sharedPreferences, final ObjectMapper objectMapper){
		this.sender = sender;
		this.sharedPreferences = sharedPreferences;
		this.objectMapper = objectMapper;
	}
	
	public PhoneNumber validateNumber(final PhoneNumber number)
			throws IOException {
		final HttpResponse response = sender.post(VALIDATE_URN, number);
		final String string = handler.handleResponse(response);
		final PhoneNumber tempCredentials = objectMapper.readValue(string,
				PhoneNumber.class);
		// The token is written only after parsing succeeds, so if any earlier step throws, the
		// stored token stays as it was.
		sharedPreferences.edit()
		.putString("token", tempCredentials.getToken()).commit();
		return tempCredentials;
	}
}
