package com.rallafen.Data;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One phone number from the address book with the person's names, posted to me/contacts so the
 * server can tell which contacts are users.
 */
public class Contact {
    @JsonProperty("fn")
    private String firstName;

    @JsonProperty("ln")
    private String lastName;

    @JsonProperty("number")
    private String phoneNumber;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
