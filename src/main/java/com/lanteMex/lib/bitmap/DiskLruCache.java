/*
 * Builds a cache file path under a folder from any key.
 */
package com.lanteMex.lib.bitmap;

import java.io.File;
import java.net.URLEncoder;

/**
 * 缓存文件路径
 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	/** key编码成合法文件名，放在cacheDir下 */
	public static String createFilePath(File cacheDir, String key) {
		String name;
		try {
			// Stars are removed and the rest URL-encoded so the key becomes one file name without
			// separators.
			name = URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (Exception e) {
			name = String.valueOf(key.hashCode());
		}
		if (name.length() > 200) {
			// Long names become the first 36 characters plus the name's hash: a 250-character name
			// shrinks to at most 47.
			name = name.substring(0, 36) + name.hashCode();
		}
		return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + name;
	}
}
