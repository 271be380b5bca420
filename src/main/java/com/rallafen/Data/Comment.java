package com.rallafen.Data;

import java.io.Serializable;

/**
 * One comment on a photo: who wrote it and the text. Serializable because photos carry their
 * comments inside intent extras.
 */
public class Comment implements Serializable {
    private User user;
    private String text;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
