/*
 * Credential pairing a device id with its device token; Jackson serializes both fields,
 * snake_cased, and `getURN` gives the "devices/" path.
 */
package com.rallafen.ServerComms.Authentication;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class DeviceIdToken implements AuthenticationToken{

    @JsonIgnore
    private static final String URN = "devices/";

    @JsonProperty("device_token")
    private String token;

    @JsonProperty("device_id")
    private String deviceId;


    /**
     * The id comes first and the token second, the reverse of the field order.
     */
    public DeviceIdToken(String device_id, String token) {
        this.token = token;
        this.deviceId = device_id;
    }

    public String getURN(){
        return URN;
    }

}
