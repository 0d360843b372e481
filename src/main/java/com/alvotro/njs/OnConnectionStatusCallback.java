/*
 * Receives each State change of the session; NJSWrapper broadcasts and logs in from it.
 */
package com.alvotro.njs;

public interface OnConnectionStatusCallback {
     void call(State state) ;
}
