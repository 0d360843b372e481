/*
 * Callback that receives a single long length value.
 */
package com.alvotro.njs;

public interface ResCallback {
    void call(long len);
}
