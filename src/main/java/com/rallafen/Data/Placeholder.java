/*
 * Serializable record whose fields map to short JSON keys (ts, w, h, asset, comment, feat) for
 * Jackson. The asset path is kept as a string, and setUri and getUri convert it to and from
 * android.net.Uri. Both are marked JsonIgnore, so Jackson does not treat uri as a separate
 * property.
 */
package com.rallafen.Data;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Placeholder implements Serializable{

    @JsonProperty("ts")
    private long timestamp;

    @JsonProperty("w")
    private int width=10;

    @JsonProperty("h")
    private int height=10;

    @JsonProperty("asset")
    private String path;

    @JsonProperty("comment")
    private String caption;

    @JsonProperty("feat")
    private List<User> featuredUsers;

    @JsonIgnore
    public void setUri(Uri uri) {
       this.path = uri.toString();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<User> getFeaturedUsers() {
        return featuredUsers;
    }

    public void setFeaturedUsers(List<User> featuredUsers) {
        this.featuredUsers = featuredUsers;
    }

    @JsonIgnore
    public Uri getUri() {
        return Uri.parse(path);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
