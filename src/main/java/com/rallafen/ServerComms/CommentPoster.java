/*
 * Posts a comment on a photo and parses the server's reply into a Comment. The text is sent as the
 * JSON object {"text": comment} to me/photos/<photoid>/comments, through the communicator bound
 * under the name alritec.
 */
package com.rallafen.ServerComms;

import com.rallafen.Data.Comment;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.codehaus.jackson.map.ObjectMapper;

public class CommentPoster {

    private ServerCommunicator serverCommunicator;
    private ObjectMapper objectMapper;
    private ResponseHandler<String> responseHandler = new BasicResponseHandler();

    @Inject
    public CommentPoster(@Named("alritec") ServerCommunicator serverCommunicator,
                         ObjectMapper objectMapper) {
        this.serverCommunicator = serverCommunicator;
        this.objectMapper = objectMapper;
    }

    public Comment postComment(String comment, String photoid) throws IOException {
         // BasicResponseHandler returns the body as a string when the status is below 300 and
         // throws HttpResponseException otherwise. Error replies therefore never reach parsing.
         String response = responseHandler.handleResponse(serverCommunicator.post(
                createURN(photoid),
                objectMapper.writeValueAsString(Collections.singletonMap("text", comment))
        ));
        // The body must be JSON that maps onto Comment, or readValue throws.
        return objectMapper.readValue(response, Comment.class);
    }

    private String createURN(String photoId) {
        // For photo id 42 this gives me/photos/42/comments.
        return "me/photos/"+photoId+"/comments";
    }
}
