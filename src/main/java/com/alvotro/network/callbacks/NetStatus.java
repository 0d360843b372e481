/*
 * Two int codes: 0 marks a server reply, 1 a network error.
 */
package com.alvotro.network.callbacks;

/**
 * Values of VolleyResponse.status.
 */
public class NetStatus {
    public static final int NetworkSuccess = 0;
    public static final int NetworkError = 1;
}
