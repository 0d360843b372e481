package com.lanteMex.lib.util.text;

import java.util.regex.Pattern;

/**
 * 链接判断
 */
public class ZHLink {

	/**
	 * Case-insensitive scheme, then one or more non-whitespace characters to the end; input is
	 * trimmed first.
	 */
	private static final Pattern WEB_URL = Pattern.compile("^(?i)https?://\\S+$");

	/** 只有http(s)远程地址返回true */
	public static boolean isValidUrl(String url) {
		return url != null && WEB_URL.matcher(url.trim()).matches();
	}
}
