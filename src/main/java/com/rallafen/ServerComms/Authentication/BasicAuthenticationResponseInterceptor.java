package com.rallafen.ServerComms.Authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.rallafen.R;
import com.google.inject.Inject;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.RequestLine;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

// Adds a basic auth header to every request that goes to the app's server and not to amazon
public class BasicAuthenticationResponseInterceptor implements HttpRequestInterceptor {

    @Inject
    private SharedPreferences sharedPreferences;
    @Inject
    private Context context;

    public void process(HttpRequest httpRequest, HttpContext httpContext) throws HttpException, IOException {
        RequestLine requestLine = httpRequest.getRequestLine();
        HttpHost target = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        // Any URI containing "amazon" anywhere, and any other host than server_host's (a followed
        // redirect, say), is sent without an Authorization header.
        if(!requestLine.getUri().toString().contains("amazon") && target != null
                && target.getHostName().equalsIgnoreCase(Uri.parse(context.getString(R.string.server_host)).getHost())) {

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
