package com.alvotro.network.videbovolley;

/**
 * Indicates that there was an error with the request.
 */
@SuppressWarnings("serial")
public class ClientError extends ServerError {
    /**
     * Extends ServerError, so handlers that catch ServerError also receive client errors.
     */
    public ClientError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ClientError() {
        super();
    }
}
