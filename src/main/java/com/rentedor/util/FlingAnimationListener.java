/*
 * Receives each fling frame's displacement, then onComplete on the last frame.
 */
package com.rentedor.util;

public interface FlingAnimationListener {
	public void onMove(float deltaX, float deltaY);
	public void onComplete();
}
