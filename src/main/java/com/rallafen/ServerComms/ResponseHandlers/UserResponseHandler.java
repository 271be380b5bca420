/*
 * Maps a response body to a list of User objects with the injected Jackson mapper.
 */
package com.rallafen.ServerComms.ResponseHandlers;

import com.rallafen.Data.User;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;

public class UserResponseHandler implements ResponseHandler<List<User>> {

    private ObjectMapper objectMapper;

    @Inject
    public UserResponseHandler(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public List<User> handleResponse(HttpResponse httpResponse) throws IOException  {
        // A fresh handler per call turns error statuses into exceptions before the mapper runs.
        WinkBasicResponseHandler basicResponseHandler = new WinkBasicResponseHandler();
        String responseString = basicResponseHandler.handleResponse(httpResponse);
        // The collection type is given explicitly so each element is bound as User.
        return objectMapper.readValue(responseString, objectMapper.getTypeFactory().constructCollectionType(List.class, User.class));
    }
}
