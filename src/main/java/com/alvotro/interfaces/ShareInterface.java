/*
 * Single-method interface whose implementers receive one int index per share call.
 */
package com.alvotro.interfaces;

public interface ShareInterface {
    public void share(int shareIndex);
}
