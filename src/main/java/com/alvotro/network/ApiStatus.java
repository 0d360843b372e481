/*
 * Holds the numeric status code and the message of an API reply, and toString prints both.
 */
package com.alvotro.network;

/**
 * Status part of a PHP API reply (Gson).
 */
public class ApiStatus {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "ApiStatus{code=" + code + ", message='" + message + "'}";
    }
}
