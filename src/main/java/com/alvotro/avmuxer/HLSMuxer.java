/*
 * Drives a native HLS muxer through static methods keyed by the int that Create returns. Muxer
 * parameters, a callback and stream info are set, then Initialize takes an output path and a
 * local-file flag. Open starts the session, WriteMediaFrame passes encoded frames tagged FT_VIDEO
 * or FT_AUDIO, and Close, UnInitialize and FreeObj are the teardown calls.
 */
package com.alvotro.avmuxer;

public class HLSMuxer {
    public static int FT_VIDEO = 0;
    public static int FT_AUDIO = 1;
    static {
        System.loadLibrary("avlibjni");
    }

    public static native int Create();
    public static native void FreeObj(int p);
    public static native void SetMuxerParameter(int p,int duration, int list_size);
    /**
     * The callback object is passed into native code; its methods carry TS file and M3U8 details.
     */
    public static native void SetCallback(int p,HLSMuxerCBInterface cb);
    public static native void SetAudioInfo(int p, int sample_rate, int channels,byte[] buff);
    public static native void SetVideoInfo(int p,int width,int height,int fps,int bitrate,byte[] buff);
    public static native boolean Initialize(int p,String out_file,boolean enableLocalFile);

    public static native void UnInitialize(int p);
    public static native boolean Open(int p);
    public static native void Close(int p);


    public static native boolean WriteMediaFrame(int p,int media_type,
                                                 Long time_stamps,
                                                 int encBuff_size,
                                                 boolean key_frame,
                                                 byte[] encBuff,
                                                 int offset,
                                                 int flag);

}
