/*
 * Declares native calls that mirror HLSMuxer's for MP4 output, loaded from the same hlsmuxer
 * library. Unlike HLSMuxer it has no callback, its Initialize takes only a path, and its
 * SetVideoInfo also takes a video codec id.
 */
package com.alrabex.vchlsmuxer;

public class MP4Muxer
{
	public static native int Create();
	public static native boolean Initialize(int obj, String path);
	public static native boolean Open(int obj);
	public static native void SetVideoInfo(int obj, int width, int height, int framerate, int bitRate, int video_codec_id, byte[] extradata);
	public static native void SetAudioInfo(int obj, int sample_rate, int channels, byte[] extradata);
	public static native boolean WriteMediaFrame(int obj, int media, Long pts, int dts, boolean key_frame, byte[] data, int size, int codecid);
	public static native void Close(int obj);
	public static native void UnInitialize(int obj);
	public static native void FreeObj(int obj);
	
	static
	{
		System.loadLibrary("hlsmuxer");
	} 
	
	public static int FT_VIDEO = 0x00;
	public static int FT_AUDIO = 0x01;
}
