/*
 * Generic single-method callback that receives one value of type T.
 */
package com.alvotro.network.callbacks;

/**
 * Called once when a VolleyRequest finishes, whether it got a reply or not.
 */
public interface VolleyRequestCallback<T> {
    void call(T data);
}
