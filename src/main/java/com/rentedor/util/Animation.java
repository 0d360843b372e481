/*
 * One frame step on a view; returning true asks for another frame.
 */
package com.rentedor.util;

public interface Animation {
	public boolean update(GestureImageView view, long deltaTime);
}
