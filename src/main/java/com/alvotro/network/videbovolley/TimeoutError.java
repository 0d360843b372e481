package com.alvotro.network.videbovolley;

/**
 * Indicates that the request timed out
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
}
