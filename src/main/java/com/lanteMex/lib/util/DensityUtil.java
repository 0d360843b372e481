package com.lanteMex.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp与px的换算，屏幕尺寸
 */
public class DensityUtil {

	private static DisplayMetrics metrics(Context context) {
		if (context == null) {
			// A null context falls back to the system resources' metrics.
			return Resources.getSystem().getDisplayMetrics();
		}
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dpValue * metrics(context).density + 0.5f);
	}

	public static int dip2px(float dpValue) {
		return dip2px(null, dpValue);
	}

	/** 屏幕宽度(px) */
	public static int getWidth() {
		// Read from system resources, so no context is needed.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(px) */
	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
