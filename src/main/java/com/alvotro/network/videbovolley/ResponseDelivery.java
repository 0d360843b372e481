package com.alvotro.network.videbovolley;

/**
 * Delivers requests responses and errors
 */
public interface ResponseDelivery {
    /**
     * Overload without a Runnable. postError carries failures instead of a Response.
     */
    void postResponse(Request<?> request, Response<?> response);

    /**
     * Delivers a response together with a runnable.
     */
    void postResponse(Request<?> request, Response<?> response,
                      Runnable runnable);

    void postError(Request<?> request, VolleyError error);
}
