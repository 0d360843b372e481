package com.alvotro.network.videbovolley.toolbox;

import com.alvotro.network.videbovolley.AuthFailureError;

/**
 * An interface for retrieved Alvotro client auth tokens from authenticator
 */

public interface Authenticator {

    /**
     * Synchronously retrieves a fresh auth token for the current account,using
     * given auth token type.
     *
     * @return A fresh auth token
     * @throws AuthFailureError dif there was an error while retrieving the auth token
     *                          (or a recoverable error like a user consent  required
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * Invalidates the provided auth token.
     *
     * @param authToken Auth token to invalidate
     */
    public void invalidateAuthToken(String authToken);
}
