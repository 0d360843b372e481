/*
 * Hashes text as UTF-8 with MD5 and writes each byte as two hex digits.
 */
package com.lanteMex.lib.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/** 返回32位小写十六进制MD5 */
	public static String getMD5(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking after the shift drops sign extension, so byte 0xF5 yields f then 5; any
				// failure, null content included, returns null.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
