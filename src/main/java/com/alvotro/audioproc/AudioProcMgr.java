/*
 * Declares the native audio-processing entry points of the avlibjni library as static JNI methods;
 * apart from Create and Initialize, each takes an int handle as its first argument, and the
 * library is loaded once when the class initializes.
 */
package com.alvotro.audioproc;

import java.nio.ByteBuffer;

public class AudioProcMgr {
	static {
		// If the library can't be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialize.
		System.loadLibrary("avlibjni");
	}

	public static native int Create();

	public static native int Initialize(int nChannel, int nSampleRate,
			int nBit, int nSamplesPerFrame);

	public static native void SetAECMode(int nHandle, int nMode);

	public static native void SetAGCMode(int nHandle, int nMode);

	public static native void SetNSMode(int nHandle, int nMode);

	public static native void SetLatency(int nHandle, int nLatency);

	public static native byte[] ProcessSamples(int nHandle, byte pData[],
			int nSize);

	public static native void AddFarendSamples(int nHandle, byte pData[],
			int nSize);

	public static native int ProcessSamplesInplace(int nHandle,
			ByteBuffer byteBuffer, int nSize);

	public static native void Release(int nHandle);
}
