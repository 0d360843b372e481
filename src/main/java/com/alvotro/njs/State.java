/*
 * Connection states; NJSWrapper acts on LOGIN, DISCONNECT, CONNECTING and CONNECT_ERROR.
 */
package com.alvotro.njs;

public enum State {
    INIT,
    NO_CONN_WAIT,
    CONNECTING,
    CONNECTED,
    CONN_WAIT,
    LOGIN,CONNECT_ERROR,DISCONNECT,FAILED
}
