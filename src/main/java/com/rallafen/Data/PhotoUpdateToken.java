package com.rallafen.Data;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A stored photo's id with its update counter, so the server can tell which photos changed since.
 */
public class PhotoUpdateToken {
    @JsonProperty("id")
    private String id;

    @JsonProperty("updated")
    private int updated;

    public void setId(String id) {
        this.id = id;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }
}
