/*
 * File helpers for external storage: copying files and streams, and resolving a content Uri to a
 * path through MediaStore. It also lists image paths from external and internal MediaStore, hashes
 * URLs into MD5 file names and deletes trees. Paths are built under a root folder whose name comes
 * from ZHApplication's app style. getFilepath goes through getDir, which asks for missing
 * directories before the path is built.
 */
package com.lanteMex.lib.bitmap;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanteMex.lib.ZHApplication;
import com.lanteMex.lib.util.MD5;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileManager {
	public static final String LARGE_IMAGE_DOWNLOAD_DIR = "images";
	public static final String TMP_IMAGES_DIR = "tmp";
	public static final String APK_DIR = "apks";
	private static final String TAG = "FileUtil";
	public static final String LOG_DIR = "log";
	public static final String SHARED_FILE = "sharefile";
	private static final String OLD_ROOT_DIR = "sampleapp";
	public static final String UPLOAD="upload";
	public static final String CHAT="chat";
	public static final String PROFILE_DIR = "profile";
	/**
	 * copy file
	 * 
	 * @param original
	 * @param destination
	 * @return
	 */
	public static boolean copyFile(File original, File destination) {
		FileInputStream input = null;
		FileOutputStream output = null;
		boolean flag = false;
		try {
			// A missing original throws FileNotFoundException here, before the destination is
			// opened, and false is returned.
			input = new FileInputStream(original);
			output = new FileOutputStream(destination);
			flag = copyStream(input, output);
		} catch (FileNotFoundException e) {
			MLog.e(TAG, "copy photo", e);
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				MLog.e(TAG, "close inputstream: ", e);
			}
		}
		return flag;
	}

	/**
	 * copy the stream data
	 * 
	 * @param is
	 * @param os
	 * @return
	 */
	public static boolean copyStream(InputStream is, OutputStream os) {
		// Copies in 8192-byte chunks until read returns -1 and leaves both streams open for the
		// caller. Returns true only after the whole stream is written and flushed.
		boolean flag = false;
		try {
			// Reads in chunks until the end of the stream is reached.
			byte[] buffer = new byte[8192];
			int len;
			// Example: a 20000-byte stream is written as 8192, 8192 and 3616 bytes, assuming each
			// read fills the buffer.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			flag = true;
		} catch (FileNotFoundException e) {
			MLog.e(TAG, "copy photo", e);
		} catch (IOException e) {
			MLog.e(TAG, "copy photo", e);
		}
		return flag;
	}

	/**
	 * get real file path from uir
	 * 
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromURI(Activity context, Uri contentUri) {
		String path = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.managedQuery(contentUri, proj, // 查询的列
					null, null, null);
			// Any failure, such as a null cursor or an empty result, is caught and yields null.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Throwable e) {
			MLog.e(TAG, "exception happened", e);
		}

		return path;
	}

	/**
	 * when return values are null or size is 0,it means exception
	 * happened,otherwise success
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<String> getBrowsedFiles(Context context) {
		// Stays null until a first row is read, so null means no rows or an early exception. An
		// exception mid-scan returns the partial list.
		ArrayList<String> res = null;
		Cursor curSD = null;
		Cursor curSYS = null;
		try {
			MLog.i(TAG, "start collect local files");
			String[] projection = new String[] {
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATE_TAKEN };
			Uri externalURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Uri internalURI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			ContentResolver contentResolver = context.getContentResolver();
			curSD = contentResolver.query(externalURI, projection, "",
					null, "");
			curSYS = contentResolver.query(internalURI, projection, "",
					null, "");
			if (curSD != null) {
				MLog.i(TAG, "start collect SD files");
				if (curSD.moveToFirst()) {
					// The column read is DATA, so date holds a file path, not a date.
					int dateColumn = curSD.getColumnIndex(MediaStore.Images.Media.DATA);
					do {
						String date = curSD.getString(dateColumn);
						if (res == null) {
							res = new ArrayList<String>();
						}
						ArrayList<String> pathFilter = new ArrayList<String>();
						// The filter always holds one path: the fireweed/thumpnail folder on
						// external storage.
						pathFilter.add(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "fireweed"
								+ File.separator
								+ "thumpnail");
						// Cuts the path at its last separator. For example,
						// <external>/fireweed/thumpnail/a.jpg gives <external>/fireweed/thumpnail,
						// which is skipped. A path with no separator makes substring throw, which
						// ends the scan through the catch.
						String dataHead = date.substring(0,
								date.lastIndexOf(File.separator));
						if (!pathFilter.contains(dataHead)) {
							res.add(date);
						}
					} while (curSD.moveToNext());
				}
			}
			if (curSYS != null) {
				MLog.i(TAG, "start collect System files");
				if (curSYS.moveToFirst()) {
					int dateColumn = curSYS.getColumnIndex(MediaStore.Images.Media.DATA);
					do {
						String date = curSYS.getString(dateColumn);
						if (res == null) {
							res = new ArrayList<String>();
						}
						res.add(date);
					} while (curSYS.moveToNext());
				}
			}
			MLog.i(TAG, "end collect files");
		} catch (Exception e) {
			MLog.i(TAG, "exception happened", e);
		} finally {
			if (curSD != null) {
				curSD.close();
			}
			if (curSYS != null) {
				curSYS.close();
			}
		}
		return res;
	}

	/**
	 * convert the url to a file name by its md5
	 * 
	 * @param fileUrl
	 * @return
	 */
	public static String convertFileNameFromUrl(String fileUrl) {
		String res = null;
		// Null or empty input, as judged by StringUtil.isNullOrEmpty, yields null instead of a
		// hash.
		if (!StringUtil.isNullOrEmpty(fileUrl)) {
			res = MD5.getMD5(fileUrl);
		}
		return res;
	}

	/**
	 * 获取应用的根目录
	 * 
	 * @return
	 */
	public static String getRootFolder() {
		// Needs ZHApplication.INSTANCE to be set, since the root folder name comes from its app
		// style.
		return Environment.getExternalStorageDirectory() + File.separator
				+ ZHApplication.INSTANCE.getAppStyle().getRootDir();
	}

	public static String getOldRootFolder() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ OLD_ROOT_DIR;
	}

	public static String getDCIMFolder() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ "DCIM";
	}

	/**
	 * 删除文件夹以及其中的文件
	 * 
	 * @param dir
	 * @return 被删除的文件数量
	 */
	public static int clearDir(File dir) {
		// Counts every entry it tries to delete, directories included, whether or not the delete
		// succeeds. Example: a folder holding two files and an empty subfolder returns 4.
		int count = 0;
		if (dir != null && dir.exists()) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (int i = 0, l = files.length; i < l; ++i) {
						File f = files[i];
						// Children go first because File.delete cannot remove a non-empty
						// directory.
						int sub = clearDir(f);
						count += sub;
					}
				}
			}
			dir.delete();
			++count;
		}
		return count;
	}

	/**
	 * delete file according to path
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.exists() ? f.delete() : false;
	}

	/**
	 * get folder by name
	 * 
	 * @param dirname
	 * @return
	 */
	public static File getDir(String dirname) {
		String dir = getRootFolder() + File.separator + dirname;
		File d = new File(dir);
		if (!d.exists()) {
			d.mkdirs();
		}
		return d;
	}

	/**
	 * get file according to file dir and filename
	 * 
	 * @param dir
	 * @param filename
	 * @return
	 */
	public static String getFilepath(String dir, String filename) {
		File d = getDir(dir);
		// Builds the path only; the file itself is not created. Example: getFilepath("apks",
		// "a.apk") gives <root>/apks/a.apk after the apks folder is requested.
		return d.getAbsolutePath() + File.separator + filename;
	}

}
