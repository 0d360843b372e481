/*
 * Single-method callback that reports a data change identified by an integer.
 */
package com.lanteMex.lib.list;

public interface OnAdapterChangeListener {
	void onDataChanged(int which);
}
