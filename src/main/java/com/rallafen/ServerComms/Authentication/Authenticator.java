/*
 * Contract for one authentication step that can fail on I/O or JSON.
 */
package com.rallafen.ServerComms.Authentication;

import java.io.IOException;

import org.json.JSONException;

public interface Authenticator {
    void authenticate() throws IOException, JSONException;
}
