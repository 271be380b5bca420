package com.rallafen.Data;

/**
 * The new password sent to me/pw after a reset.
 */
public class Password {
    private String pw;

    public Password(String pw) {
        this.pw = pw;
    }

    public String getPw() {
        return pw;
    }
}
