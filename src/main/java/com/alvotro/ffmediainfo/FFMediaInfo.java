/*
 * Static JNI bindings into the avlibjni library; the class keeps no state of its own, only three
 * int constants.
 */
package com.alvotro.ffmediainfo;

public class FFMediaInfo {
    static {
        // Runs at class initialisation, and a missing library throws UnsatisfiedLinkError there.
        System.loadLibrary("avlibjni");
    }

    public static final int FMI_AUDIO_CHANNELS= 1;
    public static final int FMI_AUDIO_SAMPLINGRATE= 2;
    public static final int FMI_AUDIO_AACPROFILE= 3;

    public static native int Create();
    public static native int SetFile(int hFobj, String filePath);
    public static native int GetInfo(int hFobj, int infoType);
    public static native void  Release(int hFobj);
}
