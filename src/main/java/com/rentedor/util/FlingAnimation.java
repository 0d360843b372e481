/*
 * Slows a fling by a constant factor each frame and passes each frame's x and y displacement to
 * the listener.
 */
package com.rentedor.util;

public class FlingAnimation implements Animation {
	private float factor = 0.95f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;
	
	private float velocityX;
	private float velocityY;
	
	public boolean update(GestureImageView view, long deltaTime) {
		
		float elapsed = deltaTime / 1000.0f;
		float deltaX = velocityX * elapsed;
		float deltaY = velocityY * elapsed;
		
		// Decay comes after displacement, so frame one moves at full velocity; at 0.95 the speed
		// is about 60% after 10 frames.
		velocityX *= factor;
		velocityY *= factor;
		
		// Both axes must exceed threshold, so a purely horizontal fling (velocityY 0) ends after
		// one frame.
		boolean  more = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(deltaX, deltaY);
			
			if (!more) {
				listener.onComplete();
			}
		}
		
		return more;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
