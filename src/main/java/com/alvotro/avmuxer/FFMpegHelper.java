package com.alvotro.avmuxer;

import java.nio.ByteBuffer;

/**
 * @Description 解码前读取H264参数的辅助方法
 */
public class FFMpegHelper {
    static {
        // Loads the same native library as the muxers and decoder.
        System.loadLibrary("avlibjni");
    }

    /**
     * Returns the maximum reference frame count of the AVC stream whose extradata (SPS followed by
     * PPS) is in the given direct buffer; the decoder uses it as its reordering depth.
     */
    public static native int GetRefMaxFrame(ByteBuffer extradata, int size);
}
