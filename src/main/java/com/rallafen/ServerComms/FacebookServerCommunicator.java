/*
 * Sends each ServerCommunicator call to the Graph API by appending the URN to a fixed base URL.
 * Every call runs on one HttpClient that lasts as long as the object. Calls that carry a body go
 * through execute, which marks the request as JSON both ways. The bodyless post, get and delete
 * send the bare request with no extra headers.
 */
package com.rallafen.ServerComms;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Talks to the Facebook Graph API with a client of its own, so the app server's credentials and
 * cookies are never sent there.
 */
public class FacebookServerCommunicator implements ServerCommunicator {

    private static final String URL = "https://graph.facebook.com/";
    private HttpClient httpClient = new DefaultHttpClient();

    @Override
    public HttpResponse post(final String URN, final String entity) throws IOException {
        return execute(new HttpPost(URL + URN), entity);
    }

    @Override
    public HttpResponse post(final String URN, final String entity, final Header header) throws IOException {
        // The caller's header is set first, so a header named Content-type or Accept would be
        // overwritten by execute.
        HttpPost httpPost = new HttpPost(URL + URN);
        httpPost.setHeader(header);
        return execute(httpPost, entity);
    }

    @Override
    public HttpResponse post(final String URN) throws IOException {
        // No body and no JSON headers are sent with this post.
        return httpClient.execute(new HttpPost(URL + URN));
    }

    @Override
    public HttpResponse get(final String URN) throws IOException {
        return httpClient.execute(new HttpGet(URL + URN));
    }

    @Override
    public HttpResponse delete(final String URN) throws IOException {
        return httpClient.execute(new HttpDelete(URL + URN));
    }

    @Override
    public HttpResponse put(final String URN, final String entity) throws IOException {
        return execute(new HttpPut(URL + URN), entity);
    }

    private HttpResponse execute(final HttpEntityEnclosingRequestBase request, final String entity) throws IOException {
        request.setHeader("Content-type", "application/json");
        request.setHeader("Accept", "application/json");
        // The body is encoded as UTF-8. The response is returned unread, and its entity must be
        // consumed before this client can send another request on DefaultHttpClient's default
        // connection manager.
        request.setEntity(new StringEntity(entity, "UTF-8"));
        return httpClient.execute(request);
    }
}
