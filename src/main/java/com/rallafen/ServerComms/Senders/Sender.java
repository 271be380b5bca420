/*
 * Sends an object to a server path as a POST or PUT and returns the raw HTTP response. One post
 * overload also carries an asset header value.
 */
package com.rallafen.ServerComms.Senders;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface Sender {
	public abstract HttpResponse post(final String URN, final Object object)
			throws IOException;
	
	public abstract HttpResponse post(final String URN, final Object object,
			final String assetHeader) throws IOException;
	
	public abstract HttpResponse put(final String URN, final Object object) throws IOException;
}
