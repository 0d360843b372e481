/*
 * Single-method interface through which the async helpers hand back a result or a Throwable.
 */
package com.alvotro.util;

public interface Callback<T> {
	public void onCallback(T pCallbackPara);
}
