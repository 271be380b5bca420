package com.rallafen.ServerComms.Authentication;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.inject.Inject;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.RequestLine;
import org.apache.http.protocol.HttpContext;

// Adds a basic auth header to every request that does not go to amazon
public class BasicAuthenticationResponseInterceptor implements HttpRequestInterceptor {

    @Inject
    private SharedPreferences sharedPreferences;

    public void process(HttpRequest httpRequest, HttpContext httpContext) throws HttpException, IOException {
        RequestLine requestLine = httpRequest.getRequestLine();
        // Any URI containing "amazon" anywhere is sent without an Authorization header.
        if(!requestLine.getUri().toString().contains("amazon")) {

            String deviceIdTokenCombo;
            // A stored token takes priority over the username and password pair. Missing keys fall
            // back to empty strings.
            if(sharedPreferences.contains("token")){
                deviceIdTokenCombo = sharedPreferences.getString("number","") + ":" + sharedPreferences.getString("token","");
            }
            else {
                deviceIdTokenCombo = sharedPreferences.getString("un","") + ":" + sharedPreferences.getString("pw","");
            }
            // NO_WRAP keeps the Base64 value on one line, since a line break would corrupt the
            // header.
            String encodedToken =  "Basic " + Base64.encodeToString(deviceIdTokenCombo.getBytes(), Base64.NO_WRAP);
            httpRequest.setHeader("Authorization",encodedToken);
        }
    }
}
