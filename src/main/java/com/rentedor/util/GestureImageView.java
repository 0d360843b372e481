/*
 * An image view that keeps imagezoom's touch gestures and turns a confirmed single tap into an
 * ordinary click.
 */
package com.rentedor.util;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable image view (pinch, double tap, drag), built on imagezoom's ImageViewTouch.
 */
public class GestureImageView extends ImageViewTouch {

	/**
	 * Delegates with null attributes, so the same tap-to-click wiring is installed either way.
	 */
	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageViewTouch takes every touch for its gestures, so a single tap is passed on as a
		// click to the listener set with setOnClickListener.
		setSingleTapListener(new OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				performClick();
			}
		});
	}
}
