/*
 * Contract for sending GET, POST, PUT and DELETE requests addressed by a relative path, with an
 * optional string body and an optional extra header. Each call returns the raw HttpResponse.
 */
package com.rallafen.ServerComms;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public interface ServerCommunicator {
    public HttpResponse post(String URN, String entity) throws IOException;
    public HttpResponse get(String URN) throws IOException;
    public HttpResponse delete(String URN) throws IOException;

    HttpResponse post(String URN) throws IOException;

    HttpResponse put(String urn, String entity) throws IOException;

    HttpResponse post(String URN, String entity, Header header) throws IOException;
}
