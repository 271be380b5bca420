/*
 * Serializes any object to a JSON string with the injected Jackson mapper, so StringSenderImp's
 * post and put send it as the request body to the communicator named alritec.
 */
package com.rallafen.ServerComms.Senders;

import com.rallafen.ServerComms.ServerCommunicator;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonSender extends StringSenderImp {

    private ObjectMapper objectMapper;

    @Inject
    public JsonSender(@Named("alritec") final ServerCommunicator serverCommunicator, final ObjectMapper objectMapper) {
        super(serverCommunicator);
        this.objectMapper = objectMapper;
    }

    @Override
    protected String createString(final Object object) throws IOException {
        return objectMapper.writeValueAsString(object);
    }
}
