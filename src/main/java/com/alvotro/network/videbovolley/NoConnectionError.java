package com.alvotro.network.videbovolley;

/**
 * Error indicting that no connection could be established when
 * performing Alvotro requests.
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Hands the underlying failure to NetworkError as the cause.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
