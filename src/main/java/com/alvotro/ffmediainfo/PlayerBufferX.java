/*
 * Static JNI bindings into the same avlibjni library. No Java state is kept, so each call passes
 * its int arguments straight into native code and returns the native result as is.
 */
package com.alvotro.ffmediainfo;

public class PlayerBufferX {
    static {
        // A second load of a library already loaded in the same class loader is ignored, so this
        // class or FFMediaInfo may initialise first.
        System.loadLibrary("avlibjni");
    }

    public static native int Create(int captureTimeOutMS, int audioBufferSize);

    public static native void Release(int videoBuffHandle);

    public static native int GetVideoFormat(int videoBuffHandle);

    public static native int GetOutputVideoWidth(int videoBuffHandle);

    public static native int GetOutputVideoHeight(int videoBuffHandle);

    public static native  int GetAudioSampleRate(int videoBuffHandle);

    public static native byte [] GetVideoBuffer(int videoBuffHandle);

    public static native byte [] GetAudioBuffer(int videoBuffHandle, int reqBytes);

    public static native void  ResetAudioBuffer(int videoBuffHandle);

    public static native void  ResetVideoBuffer(int videoBuffHandle);

    public static native  int CreateSwsNv21(int origWidth, int origHeight, int newWidth, int newHeight);

    public static native void SetOutputVideoSize(int hSwsNv21, int w, int h);
}
