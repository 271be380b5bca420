/*
 * Fetches a server path with a GET, turns the response into a string through
 * WinkBasicResponseHandler, and parses that JSON with Jackson into a type chosen from the path
 * itself. retrieve handles the two single-object paths itself and hands every other path to
 * getListType, which maps it to a list of photos, notifications or users by substring.
 */
package com.rallafen.ServerComms.Retreivers;

import android.util.Log;

import com.rallafen.Data.Notification;
import com.rallafen.Data.Photo;
import com.rallafen.Data.Rating;
import com.rallafen.Data.User;
import com.rallafen.ServerComms.ResponseHandlers.WinkBasicResponseHandler;
import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.type.JavaType;

public class RetrieverImp implements Retriever {

    private WinkBasicResponseHandler handler = new WinkBasicResponseHandler();

    private ServerCommunicator serverCommunicator;
    private ObjectMapper objectMapper;

    @Inject
    public RetrieverImp(@Named("alritec") final ServerCommunicator serverCommunicator, final ObjectMapper objectMapper) {
        this.serverCommunicator = serverCommunicator;
        this.objectMapper = objectMapper;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T retrieve(final String URL) throws Exception {
        final HttpResponse response = serverCommunicator.get(URL);
        final String responseString = handler.handleResponse(response);
        final T t;
        JavaType type;
        // Exact match only: "me" gives a User, while "me/friends/..." falls through to the list
        // branch. This check is case-sensitive, unlike the next one.
        if (URL.equals(CURRENT_USER_URL)) {
            Log.d(RetrieverImp.class.getSimpleName(), "returning user");
            type = objectMapper.getTypeFactory().constructType(User.class);
            t = (T) objectMapper.readValue(responseString, type);
        } else if (URL.toLowerCase().equals(ACTIVE_URL)) {
            Log.d(RetrieverImp.class.getSimpleName(), "returning rating");
            type = objectMapper.getTypeFactory().constructType(Rating.class);
            t = (T) objectMapper.readValue(responseString, type);
        }
        else{
            t = (T) objectMapper.readValue(responseString, getListType(URL));
        }
        return t;
    }

    private JavaType getListType(final String URL) throws Exception {
        final CollectionType type;
        // These are substring tests, so "me/photos/requested" and "me/photos?limit=25&until=..."
        // both become List<Photo>. A path without any of the three words throws.
        if (URL.contains("photo")) {
            type = objectMapper.getTypeFactory().constructCollectionType(List.class, Photo.class);
        } else if (URL.contains("notifications")) {
            type = objectMapper.getTypeFactory().constructCollectionType(List.class, Notification.class);
        } else if (URL.contains("friends")) {
            type = objectMapper.getTypeFactory().constructCollectionType(List.class, User.class);
        } else
            throw new Exception("class not found");
        return type;
    }

}
