/*
 * Contract for a credential object that knows the server path it is posted to.
 */
package com.rallafen.ServerComms.Authentication;

import org.codehaus.jackson.annotate.JsonIgnore;

public interface AuthenticationToken {

    @JsonIgnore
    public String getURN();
}
