package com.rallafen.ServerComms.ResponseHandlers;

import com.rallafen.Data.Photo;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Maps a response body to a list of Photo objects with the injected Jackson mapper.
 */
public class PhotoResponseHandler implements ResponseHandler<List<Photo>>{

    private ObjectMapper objectMapper;

    @Inject
    public PhotoResponseHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public List<Photo> handleResponse(HttpResponse httpResponse) throws IOException {
        // A new instance is made per call; error statuses surface as HttpResponseException or
        // ApiException before any parsing.
        WinkBasicResponseHandler basicResponseHandler = new WinkBasicResponseHandler();
        String responseString = basicResponseHandler.handleResponse(httpResponse);
        // The collection type is built explicitly because `List.class` alone would leave the
        // element type unknown.
        return objectMapper.readValue(responseString, objectMapper.getTypeFactory().constructCollectionType(List.class, Photo.class));
    }
}
