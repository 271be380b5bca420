/*
 * Pairs an action string with a Photo through plain getters and setters; neither field is
 * validated or defaulted.
 */
package com.rallafen.Data;

public class PhotoUpdaterItem {
    private String action;
    private Photo photo;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

}
