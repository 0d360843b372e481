/*
 * Wraps one Animation loaded from a resource when the object is built. Each setter changes that
 * same instance and returns this, so calls chain. Settings must be made before startAnimation
 * hands the animation to a view.
 */
package com.rentedor.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Loads a view animation from a resource; the setters chain and startAnimation runs it.
 */
public class AnimationUtil {

	/**
	 * Only this one instance exists, so every setter and startAnimation act on the same animation.
	 */
	private android.view.animation.Animation animation;

	public AnimationUtil(Context context, int resId) {
		animation = AnimationUtils.loadAnimation(context, resId);
	}

	public AnimationUtil setLinearInterpolator() {
		animation.setInterpolator(new LinearInterpolator());
		return this;
	}

	public AnimationUtil setInterpolator(Interpolator interpolator) {
		animation.setInterpolator(interpolator);
		return this;
	}

	public AnimationUtil setFillAfter(boolean fillAfter) {
		animation.setFillAfter(fillAfter);
		return this;
	}

	public void startAnimation(View view) {
		view.startAnimation(animation);
	}
}
