/*
 * Wraps two native pixel-format conversion and scaling routines from avlibjni as static methods,
 * each returning success as a boolean. FfmpegSwsScale takes a source buffer with its format, size,
 * slice height and one stride, a destination buffer and size, and an extra output buffer.
 * FfmpegSwsScaleHQ takes a stride and format for each side.
 */
package com.alvotro.avmuxer;

import java.nio.ByteBuffer;

/**
 * @Description 缩放
 */
public class FFSwsScale {
    static {
        System.loadLibrary("avlibjni");
    }

    public static native boolean FfmpegSwsScale(int src_format, int dst_format,
                                                ByteBuffer src_data,
                                                int src_width , int src_height,
                                                int src_slice_height, int src_stride,
                                                ByteBuffer dst_data,
                                                int dst_width , int dst_height,
                                                ByteBuffer pout_data);

    public static native boolean FfmpegSwsScaleHQ(
                            int src_width, int src_height,
                            ByteBuffer src_data,int src_stride,int src_format,
                            int dst_width, int dst_height,
                            ByteBuffer dst_data,int dst_stride,int dst_format);
}
