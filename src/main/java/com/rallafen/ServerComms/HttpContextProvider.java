/*
 * Builds a fresh HTTP context on each get call and sets the injected CookieStore as its cookie
 * store. Requests executed with such a context send and receive cookies through that one shared
 * store.
 */
package com.rallafen.ServerComms;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpContextProvider implements Provider<HttpContext> {

    @Inject
    private CookieStore cookiesStore;

    @Override
    public HttpContext get() {
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookiesStore);
        return httpContext;
    }
}
