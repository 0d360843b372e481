package com.alvotro.network.videbovolley;

/**
 * Retry policy for a request
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout
     */
    int getCurrentTimeout();

    /**
     * Returns the current retried count
     */
    int getCurrentRetryCount();

    /**
     * Prepare to attempt the next retry
     *
     * @param error Error for retry attempt
     * @throws VolleyError Throw error if no more attempt should be retried
     */
    void retry(VolleyError error) throws VolleyError;
}
