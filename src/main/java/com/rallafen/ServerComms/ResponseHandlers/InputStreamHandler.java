/*
 * Reads the entity fully into memory first, then checks the status, then wraps the bytes in a
 * buffered stream.
 */
package com.rallafen.ServerComms.ResponseHandlers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Reads the whole body, which frees the connection, and returns it as a stream. Statuses from 300
 * up throw HttpResponseException.
 */
public class InputStreamHandler implements ResponseHandler<BufferedInputStream> {

    public BufferedInputStream handleResponse(HttpResponse httpResponse) throws IOException {
        StatusLine statusLine = httpResponse.getStatusLine();
        // The body is read before the status check, so it is consumed even when an error is
        // thrown. A response with no entity yields an empty stream.
        byte[] body = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
        // For example, 200 and 204 pass, while 302 and 404 throw with the status and its reason
        // phrase.
        if (statusLine.getStatusCode() >= 300) {
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }
        return new BufferedInputStream(new ByteArrayInputStream(body));
    }
}
