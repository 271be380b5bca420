/*
 * Holds a GCM registration ID as a mutable token string, set at construction and replaceable
 * later.
 */
package com.rallafen.Data;

public class GCMToken {
    private String token;

    public GCMToken(String regId) {
        token = regId;
    }

    public String getToken() {

        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
