/*
 * Declares Java entry points into a native HLS muxing library, loaded from the hlsmuxer library
 * when the class initializes, with segment and playlist events delivered to the
 * HLSMuxerCBInterface passed to SetCallback. Every method except Create and FFSwsScale takes an
 * int handle as its first argument, so one static class can drive several native instances.
 */
package com.alrabex.vchlsmuxer;

import java.nio.ByteBuffer;

public class HLSMuxer {

    public static native void SetCallback(int obj, HLSMuxerCBInterface callback);

    public static native int Create();

    public static native boolean Initialize(int obj, String path, boolean flag);

    public static native boolean Open(int obj);

    public static native void SetVideoInfo(int obj, int width, int height, int framerate, int bitRate, byte[] extradata);

    public static native void SetAudioInfo(int obj, int sample_rate, int channels, byte[] extradata);

    public static native boolean WriteMediaFrame(int obj, int media, Long pts, int dts, boolean key_frame, byte[] data, int size, int codecid);

    public static native void Close(int obj);

    public static native void UnInitialize(int obj);

    public static native void FreeObj(int obj);

    public static native boolean FFSwsScale(int srcWidth, int srcHeight, ByteBuffer srcData, int dstWidth, int dstHeight, ByteBuffer dstData, int outWidth, int outHeight, ByteBuffer outData);

    public static native void SetMuxerParameter(int obj, int param, int value);

	static
	{
		System.loadLibrary("hlsmuxer");
	} 
	
	/**
	 * Public but not final, so any caller can change these values for every user of the class.
	 */
	public static int FT_VIDEO = 0x00;
	public static int FT_AUDIO = 0x01;
}
