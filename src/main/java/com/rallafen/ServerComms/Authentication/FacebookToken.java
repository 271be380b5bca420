/*
 * Credential wrapping a Facebook access token, serialized as "fb_token" and posted to the
 * "session/" path.
 */
package com.rallafen.ServerComms.Authentication;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class FacebookToken implements AuthenticationToken {

    @JsonIgnore
    private static final String URN = "session/";

    @JsonProperty("fb_token")
    private String facebookToken;

    public String getURN() {
        return URN;
    }

    public FacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
