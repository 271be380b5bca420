/*
 * Signs in by posting the stored Facebook token and then the device token to the named "alritec"
 * server, and saves the device id the server returns. The constructor reads both tokens from
 * SharedPreferences once, so later preference changes are not seen by this instance.
 * `authenticate` posts in a fixed order: the session request goes first, then device registration.
 * The device id comes from the JSON body of the second response and is written back to the same
 * preferences.
 */
package com.rallafen.ServerComms.Authentication;

import android.content.SharedPreferences;

import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthenticator implements Authenticator {

    private static final String TAG = FacebookAuthenticator.class.getSimpleName();

    private SharedPreferences sharedPreferences;
    private FacebookToken facebookToken;
    private DeviceToken deviceToken;
    private ResponseHandler<String> responseHandler;
    private ServerCommunicator serverCommunicator;
    private ObjectMapper objectMapper;



    @Inject
    public FacebookAuthenticator(@Named("alritec") ServerCommunicator serverCommunicator, SharedPreferences sharedPreferences, ObjectMapper objectMapper) {
        responseHandler = new BasicResponseHandler();
        this.objectMapper = objectMapper;
        this.serverCommunicator = serverCommunicator;
        this.sharedPreferences = sharedPreferences;

        // A new UUID is made and stored under "UUID" on every construction, even when a stored
        // device token exists.
        String uuid = UUID.randomUUID().toString();
        saveUUID(uuid);

        facebookToken = new FacebookToken(sharedPreferences.getString("facebookToken", ""));
        // The UUID becomes the device token only when no "deviceToken" key is stored.
        deviceToken = new DeviceToken(sharedPreferences.getString("deviceToken", uuid));

    }

    public void authenticate() throws IOException, JSONException {
        String json = objectMapper.writeValueAsString(facebookToken);
        // The session response body is not read, and no status check is made on it here.
        serverCommunicator.post(facebookToken.getURN(), json);

        json = objectMapper.writeValueAsString(deviceToken);
        HttpResponse httpResponse = serverCommunicator.post(deviceToken.getURN(), json);
        // BasicResponseHandler throws HttpResponseException for any status of 300 or more, so no
        // device id is saved on failure.
        String response = responseHandler.handleResponse(httpResponse);

        String deviceId = getDeviceId(response);
        saveDeviceId(deviceId);
    }

    private void saveDeviceId(String deviceId) {
        // `commit` writes synchronously before returning.
        sharedPreferences.edit().putString("deviceId", deviceId).commit();
    }

    private void saveUUID(String uuid) {
        sharedPreferences.edit().putString("UUID", uuid).commit();
    }

    private String getDeviceId(String response) throws JSONException {
        JSONObject deviceTokenJSON = new JSONObject(response);
        // Throws JSONException if the body is not an object or lacks "device_id".
        return deviceTokenJSON.getString("device_id");
    }
}
