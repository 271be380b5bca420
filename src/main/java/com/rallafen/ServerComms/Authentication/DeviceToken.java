/*
 * Credential holding only a device token, serialized as "device_token" and posted to
 * "devices/init".
 */
package com.rallafen.ServerComms.Authentication;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class DeviceToken implements AuthenticationToken {

    @JsonIgnore
    private static final String URN = "devices/init";

    @JsonProperty("device_token")
    private String token;


    public DeviceToken(String token) {
        this.token = token;
    }

    public String getURN(){
        return URN;
    }

}
