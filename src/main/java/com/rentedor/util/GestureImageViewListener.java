/*
 * Callbacks for touch point, image position and scale of a gesture view.
 */
package com.rentedor.util;

public interface GestureImageViewListener {
	public void onTouch(float x, float y);
	public void onPosition(float x, float y);
	public void onScale(float scale);
}
