/*
 * Builds a new Apache HttpClient on every get call, set up for use by many threads. It has a
 * thread-safe pooled connection manager over http on port 80 and https on port 443, 15-second
 * timeouts, a retry handler, redirect handling, a fixed user agent and the injected request
 * interceptor. Because nothing is cached, each call returns a separate client with its own
 * connection pool.
 */
package com.rallafen.ServerComms;

import com.rallafen.Utils.UserAgent;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientProvider implements Provider<HttpClient>{

    /**
     * Both limits are 20, so requests to a single host can use the whole pool.
     */
    private static final int MAX_TOTAL_CONNECTION = 20;
    private static final int MAX_CONNECTIONS_PER_ROUTE = 20;
    /**
     * Timeouts are in milliseconds: 15000 ms gives 15 seconds to connect and 15 seconds of waiting
     * on each socket read.
     */
    private static final int TIMEOUT_CONNECT = 15000;
    private static final int TIMEOUT_READ = 15000;

    @Inject
    private UserAgent userAgent;
    @Inject
    private HttpRequestInterceptor requestInterceptor;

    @Override
    public HttpClient get() {
        //set up schemes
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only these two schemes are registered, so a URL with any other scheme cannot be executed
        // by this client.
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));

        //create thread safe manager
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(httpParams,
                MAX_TOTAL_CONNECTION);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
                new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
        HttpConnectionParams.setConnectionTimeout(httpParams,
                TIMEOUT_CONNECT);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_READ);
        // The params passed here set the pool limits; the scheme registry maps each URL scheme to
        // its socket factory and default port.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);

        //build the thread safe client apache client
        DefaultHttpClient httpClient = new DefaultHttpClient(cm, null);

        //set up the retry handler
        HttpRequestRetryHandler retryhandler = new DefaultHttpRequestRetryHandler(6, true);
        // Retries a failed request up to 6 times. The true flag also retries requests that were
        // already sent, such as POSTs, so the server may receive the same request more than once.
        httpClient.setHttpRequestRetryHandler(retryhandler);

        // Sets the User-Agent header value for every request from this client.
        httpClient.getParams().setParameter("http.useragent", userAgent.getUserAgent());
        // Lets a redirect chain that visits the same URL again continue instead of failing with a
        // circular-redirect error.
        httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);

        //add request interceptor
        httpClient.addRequestInterceptor(requestInterceptor);

        //set up a redirect handler
        httpClient.setRedirectHandler(new DefaultRedirectHandler());


        return httpClient;
    }
}
