package com.alvotro.network.videbovolley;

/**
 * Indicates that there was an error with the response
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    /**
     * Keeps the server reply that caused the error. ClientError reuses this constructor.
     */
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
