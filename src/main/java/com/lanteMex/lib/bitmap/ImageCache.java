/*
 * Two lazily created caches, one for ordinary images and one for headers, each pairing an
 * in-memory LruCache with a folder under the app cache directory. Writes always go to memory and,
 * for http(s) keys only, to disk once; disk reads decode the file and refill memory so later
 * memory lookups hit.
 */
package com.lanteMex.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.text.ZHLink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片的内存缓存(LruCache)和磁盘缓存。普通图片和头像各用一个实例。
 * 只有远程url的图片写入磁盘，文件名为url的md5
 */
public class ImageCache {

	private static final String TAG = "ImageCache";
	private static ImageCache instance;
	private static ImageCache headerInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final String diskDirName;

	private ImageCache(int memCacheSize, String diskDirName) {
		this.diskDirName = diskDirName;
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are bytes, so capacity is a byte count: a 1080x1920 ARGB_8888 bitmap has
				// 4320-byte rows and weighs 8,294,400.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			// One eighth of the heap limit, e.g. 32 MB of a 256 MB limit; the header cache below
			// takes one thirty-second, 8 MB.
			instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 8), "images");
		}
		return instance;
	}

	public static synchronized ImageCache getHeaderCacheInstance() {
		if (headerInstance == null) {
			headerInstance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 32), "headers");
		}
		return headerInstance;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
		if (!ZHLink.isValidUrl(key)) {
			return;
		}
		File file = getDiskFile(key);
		// An existing file is never rewritten, so the first bitmap stored for a url stays on disk.
		if (file == null || file.exists()) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Bitmaps with alpha are saved as PNG to keep transparency, others as JPEG at quality
			// 90.
			bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			MLog.e(TAG, "addBitmapToCache - " + e);
			// A failed write removes the partial file so a later disk read does not decode it.
			file.delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	/** 读磁盘，须在后台线程调用 */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (key == null) {
			return null;
		}
		File file = getDiskFile(key);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	private File getDiskFile(String key) {
		// Without an application context or a folder that can be created, the disk layer is
		// skipped and callers get null.
		if (StaticWrapper.APP_CONTEXT == null) {
			return null;
		}
		File dir = new File(StaticWrapper.APP_CONTEXT.getCacheDir(), diskDirName);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, FileManager.convertFileNameFromUrl(key));
	}
}
