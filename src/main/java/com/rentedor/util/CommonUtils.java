/*
 * Static activity helpers: one starts another activity for a result, with optional extras, and one
 * reads the display width in pixels.
 */
package com.rentedor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class CommonUtils {

	/**
	 * 启动Activity并等待结果; the bundle, when given, becomes the intent's extras.
	 */
	public static void launchActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passes a null bundle, so the other overload skips putExtras.
	 */
	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		launchActivityForResult(activity, cls, null, requestCode);
	}

	/** 屏幕宽度(px) */
	public static int getWidthPixels(Activity activity) {
		// getMetrics fills this object in place from the default display of the activity's window
		// manager, and widthPixels is then read from it.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
