package com.rallafen.Data;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A phone number on its way through the password reset: sent alone to ask for a code, with the
 * code to validate it, and answered with the token that then signs the requests.
 */
public class PhoneNumber {
    @JsonProperty("number")
    private String number;

    @JsonProperty("code")
    private String code;

    @JsonProperty("token")
    private String token;

    private PhoneNumber() {
    }

    public PhoneNumber(String number, String code, String token) {
        this.number = number;
        this.code = code;
        this.token = token;
    }

    public String getNumber() {
        return number;
    }

    public String getToken() {
        return token;
    }
}
