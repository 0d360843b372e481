/*
 * Native MP4 muxer wrapper shaped like HLSMuxer: Create returns an int handle, and SetAudioInfo
 * and SetVideoInfo describe the streams, video adding a maximum GOP size. Initialize takes the
 * output file, Open starts writing, and WriteMediaFrame passes encoded frames tagged FT_VIDEO or
 * FT_AUDIO. Close, UnInitialize and FreeObj are the teardown calls.
 */
package com.alvotro.avmuxer;

public class MP4Muxer {
    public static int FT_VIDEO = 0;
    public static int FT_AUDIO = 1;
    static {
        System.loadLibrary("avlibjni");
    }

    public static native int Create();
    public static native void FreeObj(int p);

    public static native void SetAudioInfo(int p , int sample_rate, int channels,byte[] buff);
    public static native void SetVideoInfo(int p ,int width,int height,int fps,int bitrate,int max_gop_size,byte[] buff);
    public static native boolean Initialize(int p ,String out_file);
    public static native void UnInitialize(int p);

    public static native boolean Open(int p);
    public static native void Close(int p);

    /**
     * time_stamps is a boxed Long, so native code receives an object rather than a primitive
     * value.
     */
    public static native boolean WriteMediaFrame(int p ,
                                                 int media_type,
                                                 Long time_stamps,
                                                 int encBuff_size,
                                                 boolean key_frame,
                                                 byte[] encBuff,
                                                 int offset,
                                                 int flag);
}
