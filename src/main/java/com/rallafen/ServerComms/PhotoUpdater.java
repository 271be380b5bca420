/*
 * Asks the server which photos changed. It hands an array of photo update tokens to the sender
 * bound under the name json, with the newest known timestamp in the sh query parameter, then
 * parses the JSON reply into a list of PhotoUpdaterItem.
 */
package com.rallafen.ServerComms;

import com.rallafen.Data.PhotoUpdateToken;
import com.rallafen.Data.PhotoUpdaterItem;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;

public class PhotoUpdater {

    @Inject
    private ObjectMapper objectMapper;
    private ResponseHandler<String> responseHandler;
    @Inject
    @Named("json")
    private StringSenderImp sender;


    /**
     * The injected fields are filled after construction, so only the response handler is set here.
     */
    public PhotoUpdater() {
        responseHandler = new BasicResponseHandler();
    }

    public List<PhotoUpdaterItem> updatePhotos(PhotoUpdateToken[] photoUpdateTokens,
                                               long mostRecentTimeStamp) throws IOException {

        // For timestamp 1500 the path is me/photos/updates?sh=1500. BasicResponseHandler throws
        // HttpResponseException for a status of 300 or above, so only bodies from successful
        // replies are parsed.
        String value = responseHandler.handleResponse(
            sender.post(
                "me/photos/updates?sh="+mostRecentTimeStamp,
                photoUpdateTokens
            )
        );

        // The type factory builds the List<PhotoUpdaterItem> type, so Jackson creates instances of
        // that class instead of plain maps.
        return objectMapper.readValue(value, objectMapper.getTypeFactory()
                .constructCollectionType(List.class, PhotoUpdaterItem.class));
    }
}
