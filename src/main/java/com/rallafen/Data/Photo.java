package com.rallafen.Data;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A shared photo: its owner, the users it was sent to, who liked it, who has seen it and its
 * comments. Serializable so it can travel as an intent extra; mapped by Jackson from the server.
 */
public class Photo implements Serializable {
    private String id;

    /**
     * The URI is kept as its string form, under "asset" as in Placeholder, because android.net.Uri
     * is not Serializable.
     */
    @JsonProperty("asset")
    private String path;

    @JsonProperty("ts")
    private long timestamp;

    private boolean published;
    private String location;
    // Set by the app when the current user owns the photo; not part of the JSON.
    private boolean isOwner;
    private boolean shared;
    private User owner;
    private List<User> users = new ArrayList<User>();
    private List<User> likes = new ArrayList<User>();
    private List<User> seen = new ArrayList<User>();
    private List<Comment> comments = new ArrayList<Comment>();
    private int updated;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public Uri getUri() {
        return Uri.parse(path);
    }

    @JsonIgnore
    public void setUri(Uri uri) {
        this.path = uri.toString();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean owned() {
        return isOwner;
    }

    @JsonIgnore
    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<User> getLikes() {
        return likes;
    }

    public void setLikes(List<User> likes) {
        this.likes = likes;
    }

    public List<User> getSeen() {
        return seen;
    }

    public void setSeen(List<User> seen) {
        this.seen = seen;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void addComment(Comment comment) {
        comments.add(comment);
    }

    /**
     * A user likes a photo once; liking again changes nothing.
     */
    public void like(User user) {
        if (!likes.contains(user)) {
            likes.add(user);
        }
    }

    public void unlike(User user) {
        likes.remove(user);
    }

    /**
     * How many users other than the given one have seen the photo.
     */
    public int getViewerNumber(User user) {
        int viewers = 0;
        for (User viewer : seen) {
            if (!viewer.equals(user)) {
                viewers++;
            }
        }
        return viewers;
    }

    /**
     * Whether every user the photo was sent to, apart from the given one, has seen it.
     */
    public boolean isSeenByAll(User user) {
        for (User receiver : users) {
            if (!receiver.equals(user) && !seen.contains(receiver)) {
                return false;
            }
        }
        return true;
    }
}
