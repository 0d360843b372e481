/*
 * Turns off HTTP keep-alive for the whole process below Froyo; newer devices are left alone.
 */
package com.lanteMex.lib.bitmap;

import android.os.Build;

/**
 * 图片下载用到的系统相关设置
 */
public class Utils {

	/** Froyo之前的HttpURLConnection复用连接有bug，关闭keepAlive */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
