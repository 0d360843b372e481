package com.alvotro.network.videbovolley;

/**
 * An Interface for performing requests
 */
public interface Network {
    /**
     * Performs the specified request
     *
     * @param request Request to process
     * @return Returns the response from the server or throws an error
     * @throws VolleyError On errors
     */
    public NetworkResponse performRequest(Request<?> request)
            throws VolleyError;
}
