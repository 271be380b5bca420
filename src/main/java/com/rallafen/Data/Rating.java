package com.rallafen.Data;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The answer of me/active: whether the app should now ask the user to rate it.
 */
public class Rating {
    @JsonProperty("active")
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
