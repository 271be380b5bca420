package com.rallafen.Data;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The sign-up body posted to users: user name, password and phone number.
 */
public class NewUser {
    private String un;
    private String pw;

    @JsonProperty("number")
    private String number;

    public NewUser(String un, String pw, String number) {
        this.un = un;
        this.pw = pw;
        this.number = number;
    }

    public String getUn() {
        return un;
    }

    public String getPw() {
        return pw;
    }
}
