package com.lanteMex.lib.util;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** 两个都为null也算相等 */
	public static boolean isEquals(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equals(str2);
	}

	/**
	 * 整理url：去掉首尾空白，空格转为%20；本地路径和null原样返回
	 */
	public static String validUrl(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			url = url.replace(" ", "%20");
		}
		return url;
	}
}
