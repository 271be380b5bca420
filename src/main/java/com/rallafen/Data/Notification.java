package com.rallafen.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A server notification (photo sent, liked, commented, friend joined) with the users and photos it
 * is about. Serializable because it travels in the push broadcast's extras.
 */
public class Notification implements Serializable {
    private String id;
    private String action;
    private String message;
    private String title;
    private long time;
    private boolean read;
    private List<User> users = new ArrayList<User>();
    private List<Photo> photos = new ArrayList<Photo>();

    /**
     * The ids of the photos, in list order, for opening them in the stream.
     */
    @JsonIgnore
    public String[] getPhotoIds() {
        String[] ids = new String[photos.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = photos.get(i).getId();
        }
        return ids;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }
}
