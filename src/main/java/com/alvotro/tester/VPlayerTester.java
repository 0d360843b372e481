/*
 * Loads the avlibjni native library when the class is initialized and exposes static native calls;
 * every call except Create takes an int handle, such as the one Create returns.
 */
package com.alvotro.tester;

import android.view.Surface;

public class VPlayerTester {
	static {
		System.loadLibrary("avlibjni");
	}

	public static native int Create();
	public static native void Free(int hplayer);
	public static native int Prepare(int hPlayer, String path);
	public static native int Play(int hPlayer);
	public static native int Stop(int hPlayer);
	public static native int SetVideoSurface(int hPlayer, Surface surface);
	
}
