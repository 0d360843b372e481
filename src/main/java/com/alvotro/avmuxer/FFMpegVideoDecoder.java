/*
 * Exposes a native video decoder from the avlibjni library as static methods. Create returns an
 * int, and every other call takes an int handle as its first argument. Open takes a pixel format,
 * a width and a codec info buffer. Decode feeds encoded bytes with a timestamp, and GetData fills
 * an output buffer and a MediaCodec.BufferInfo.
 */
package com.alvotro.avmuxer;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * @Description 用于解码的操作
 */
public class FFMpegVideoDecoder {
    static {
        System.loadLibrary("avlibjni");
    }

    public static native int Create();
    public static native boolean Open(int app,
                                      int pix_fmt,
                                      int pix_width,
                                      ByteBuffer info,
                                      int info_size);

    public static native void Close(int p);
    public static native void FreeObj(int p);
    public static native boolean Decode(int p ,
                                        ByteBuffer pEncBuff ,
                                        int encBuff_size,
                                        long timestamps);
    public static native void GetData(
             final int pApp,
             ByteBuffer pOutBuff ,
             MediaCodec.BufferInfo info ,
             Integer wait_time_out
    );
}
