/*
 * Turns each object into a string through the subclass's createString and passes it, with the
 * path, to ServerCommunicator. post, put and the asset-header post differ only in which
 * communicator call they make. delete needs no body and is not on Sender, so only callers holding
 * the StringSenderImp type can use it.
 */
package com.rallafen.ServerComms.Senders;

import com.rallafen.ServerComms.ServerCommunicator;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

abstract public class StringSenderImp implements Sender{

	private ServerCommunicator serverCommunicator;

	public StringSenderImp(final ServerCommunicator serverCommunicator){
		this.serverCommunicator = serverCommunicator;
	}

	protected abstract String createString(final Object object) throws IOException;

	public HttpResponse post(final String URN, final Object object) throws IOException {
		return serverCommunicator.post(URN, createString(object));
	}
	
	public HttpResponse post(final String URN, final Object object, final String assetHeader) throws IOException {
		// The given value goes in a header named "asset".
		return serverCommunicator.post(URN, createString(object), new BasicHeader("asset", assetHeader));
	}
	
	public HttpResponse put(final String URN, final Object object) throws IOException{
		return serverCommunicator.put(URN, createString(object));
	}
	
	public HttpResponse delete(final String URN) throws IOException{
		return serverCommunicator.delete(URN);
	}
}
