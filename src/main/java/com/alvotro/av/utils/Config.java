/*
 * Stateless static helpers for the audio/video code, callable in any order. Bitmap saving and
 * shader copying log failures instead of throwing, and deletion ignores them, while the NV21
 * conversion lets errors propagate. That conversion compresses the camera frame to JPEG in memory
 * and decodes the JPEG back into a Bitmap.
 */
package com.alvotro.av.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;

import com.alvotro.vcloud.utils.Log4Alvotro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 音视频模块的公共方法
 */
public class Config {

	/** assets中着色器所在目录，也是拷到SD卡上的目录名(VPlayer读取app_sd_dir/shaders) */
	private static final String SHADERS_DIR = "shaders";

	/** 以调用者的类名为tag输出日志 */
	public static void Log(Object caller, String msg) {
		Log4Alvotro.Log(caller, msg);
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 直播地址 xxx/upl/<uuid>/live.m3u8 中的uuid(上传任务的id)
	 */
	public static String getIdFromLiveUrl(String liveUrl) {
		if (liveUrl == null) {
			return null;
		}
		// For "a/upl/abc/live.m3u8" this cuts at the last '/' to get "a/upl/abc", and the next
		// line keeps what follows that string's last '/', giving "abc". With no '/' the path
		// becomes empty and "" is returned.
		String path = liveUrl.substring(0, liveUrl.lastIndexOf('/') < 0 ? 0 : liveUrl.lastIndexOf('/'));
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 删除文件，或者删除目录及其中的所有文件 */
	public static void DeleteDir(String path) {
		if (path == null) {
			return;
		}
		deleteFile(new File(path));
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. listFiles
	 * gives null for a plain or missing file, which ends the recursion.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 保存为jpg */
	public static void saveMyBitmap(String path, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			Log4Alvotro.Log("Config", "saveMyBitmap " + path + " " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 相机的NV21数据转为Bitmap */
	public static Bitmap Nv21DecodeToBitMap(byte[] nv21, int width, int height) {
		YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The rectangle is the full frame, so nothing is cropped, but the round trip is lossy at
		// quality 90.
		image.compressToJpeg(new Rect(0, 0, width, height), 90, stream);
		byte[] jpeg = stream.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/**
	 * 把assets/shaders下的着色器文件拷到dir/shaders，供播放器使用；已存在的文件不再拷贝
	 */
	public static void copyShaders2SD(Context context, String dir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(SHADERS_DIR);
			if (names == null || names.length == 0) {
				return;
			}
			File target = new File(dir, SHADERS_DIR);
			target.mkdirs();
			byte[] buffer = new byte[8192];
			for (String name : names) {
				File out = new File(target, name);
				// Existing copies are kept, so a changed shader asset never replaces an earlier
				// copy.
				if (out.exists()) {
					continue;
				}
				InputStream in = assets.open(SHADERS_DIR + "/" + name);
				OutputStream os = new FileOutputStream(out);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					in.close();
					os.close();
				}
			}
		} catch (Exception e) {
			// A failure stops the loop. Files already copied stay, and a later call copies only
			// the missing ones.
			Log4Alvotro.Log("Config", "copyShaders2SD " + e);
		}
	}
}
