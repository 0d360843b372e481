/*
 * A plain holder with no checks. Either field stays null until set, and nothing validates the
 * number's format.
 */
package com.alvotro.entity;

/**
 * A text message that a page asks to send to a phone number.
 */
public class ContactInfo {
    private String telephone;
    private String message;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
