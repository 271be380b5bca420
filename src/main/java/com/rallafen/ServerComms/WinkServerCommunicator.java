/*
 * Sends requests to the server whose base address comes from the server_host string resource,
 * appending each URN to that base unchanged. Every request runs through the shared HttpClient with
 * the shared HttpContext, so cookies kept in that context carry over between calls. Methods with a
 * body send it as UTF-8 JSON and ask for JSON back. The body-less POST, GET and DELETE add no
 * headers of their own.
 */
package com.rallafen.ServerComms;

import android.content.Context;

import com.rallafen.R;
import com.google.inject.Inject;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class WinkServerCommunicator implements ServerCommunicator {

    private HttpClient httpClient;
    private HttpContext httpContext;
    private final String URL;

    @Inject
    public WinkServerCommunicator(HttpClient httpClient, HttpContext httpContext, Context context) {
        this.httpClient = httpClient;
        this.httpContext = httpContext;
        // The base and the URN are joined by plain concatenation, so the base must end with a
        // slash. For example, a base ending in / plus me/photos/42 gives base/me/photos/42.
        this.URL = context.getString(R.string.server_host);
    }

    public HttpResponse post(
            final String URN,
            final String entity
    ) throws IOException {
        HttpPost httpPost = new HttpPost(
                this.URL +
                        URN
        );
        // Content-type marks the body as JSON; Accept asks for a JSON reply.
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept", "application/json");
        // The explicit UTF-8 charset keeps non-ASCII text intact, because StringEntity otherwise
        // encodes with ISO-8859-1.
        httpPost.setEntity(new StringEntity(entity, "UTF-8"));
        return httpClient.execute(httpPost, httpContext);
    }

    public HttpResponse post(
            final String URN,
            final String entity,
            final Header header
    ) throws IOException {
        HttpPost httpPost = new HttpPost(
                this.URL +
                        URN
        );
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept", "application/json");
        // setHeader replaces any header with the same name, so a passed Content-type or Accept
        // header overrides the defaults set above.
        httpPost.setHeader(header);
        httpPost.setEntity(new StringEntity(entity, "UTF-8"));
        return httpClient.execute(httpPost, httpContext);
    }


    @Override
    public HttpResponse post(final String URN) throws IOException {
        // No entity is set, so this POST goes out with an empty body.
        HttpPost httpPost = new HttpPost(this.URL+URN);
        return httpClient.execute(httpPost, httpContext);
    }

    @Override
    public HttpResponse get(final String URN) throws IOException {
        HttpGet httpGet = new HttpGet(this.URL + URN);
        return httpClient.execute(httpGet, httpContext);
    }

    @Override
    public HttpResponse delete(final String URN) throws IOException {
        HttpDelete httpDelete = new HttpDelete(this.URL + URN);
        return httpClient.execute(httpDelete, httpContext);
    }

    public HttpResponse put(
            final String URN,
            final String entity
    ) throws IOException {
        HttpPut httpPut = new HttpPut(
                this.URL +URN
        );
        httpPut.setHeader("Content-type", "application/json");
        httpPut.setHeader("Accept", "application/json");
        httpPut.setEntity(new StringEntity(entity, "UTF-8"));

        // The response is returned unread. The caller must consume or close its entity so the
        // connection is released back to the client's connection manager.
        return httpClient.execute(httpPut, httpContext);
    }
}
