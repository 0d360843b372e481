package com.alvotro.network.videbovolley;

/**
 * Encapsulate a parsed request response
 *
 * @param <T> type of requested response
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /**
     * Returns a successful response containing the parsed result.
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // cacheEntry may be null. error stays null, so isSuccess() returns true.
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(VolleyError error) {
        // result and cacheEntry are null on this path. A null error here would make isSuccess()
        // report true.
        return new Response<T>(error);
    }

    /**
     * Parsed response, or null in the case of error
     */
    public final T result;

    /**
     * Cache metadata for this response, or null in the case of error
     */
    public final Cache.Entry cacheEntry;

    /**
     * Detailed error information, or null if this is the successful
     */
    public final VolleyError error;

    /**
     * True if this response was a soft-expired one and server has refresh
     * needed
     */
    public boolean intermediate = false;

    /**
     * Returns a failed response containing the specified error
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * Returns a successful response containing the specified result
     *
     * @param result response result
     * @param cacheEntry cache entry
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * Return if this response was a success
     */
    public boolean isSuccess() {
        // Decided only by error, not by result, so a successful response can carry a null result.
        return error == null;
    }

}
