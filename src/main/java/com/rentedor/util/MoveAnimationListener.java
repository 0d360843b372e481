/*
 * Receives the x and y offset of each animation step.
 */
package com.rentedor.util;

public interface MoveAnimationListener {
	public void onMove(float deltaX, float deltaY);
}
