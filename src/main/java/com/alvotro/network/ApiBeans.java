package com.alvotro.network;

/**
 * Gson targets of the PHP API replies.
 */
public class ApiBeans {

    /**
     * Reply of the API login (AlvotroRequest.login).
     */
    public static class ApiLogin extends ApiStatus {
    }
}
