/*
 * Receives scale and focus point per zoom step, then completion.
 */
package com.rentedor.util;

public interface ZoomAnimationListener {
	public void onZoom(float scale, float focusX, float focusY);
	public void onComplete();
}
