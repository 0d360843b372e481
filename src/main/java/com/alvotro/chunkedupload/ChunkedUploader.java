/*
 * Declares native upload entry points from the avlibjni library, which the static block loads when
 * the class is first initialized; every call except Create takes an int object argument.
 */
package com.alvotro.chunkedupload;

public class ChunkedUploader {

	static {
		System.loadLibrary("avlibjni");
	}

	public static native int Begin(int object, String uid, String token); // 開始上傳動作

	public static native int Create(); // 初始化

	public static native int Open(int object, String path, int mode); // 開檔

	public static native int Send(int object, byte[] buf, int position, String uid, String token); //送出資料

	public static native int End(int object, String uid, String token); // 結束上傳動作

	public static native void Close(int object); // 關檔

	public static native void Release(int object); // 結束
} // ChunkedUploader
