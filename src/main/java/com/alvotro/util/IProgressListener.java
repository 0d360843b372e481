/*
 * Callback receiving progress updates as a single int value.
 */
package com.alvotro.util;

public interface IProgressListener {
	/**
	 * The progress has changed.
	 */
	void onProgressChanged(int progress);
}
