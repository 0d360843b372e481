/*
 * Passes every frame-available event of a SurfaceTexture straight to the native _onFrameAvailable
 * and does no work in Java. Calling the native method before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.alvotro.player;

import android.graphics.SurfaceTexture;

/**
 * Frame listener handed to the native player with SetFrameAvailableListener; each new frame of the
 * player's SurfaceTexture is passed on to native code. VPlayer loads the library before it creates
 * one.
 */
public class XBMCOnFrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public XBMCOnFrameAvailableListener() {
    }

    native void _onFrameAvailable(SurfaceTexture surfaceTexture);

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        _onFrameAvailable(surfaceTexture);
    }
}
