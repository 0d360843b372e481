/*
 * Callback interface whose single method receives two values of type T.
 */
package com.alvotro.util;

public interface TowObjCallback<T, E> {
    void onCallback(T first, T second);
}
