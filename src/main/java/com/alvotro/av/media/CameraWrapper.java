/*
 * Wraps the legacy android.hardware.Camera API: it opens a camera, picks the preview size, NV21
 * format, frame rate and focus mode, then passes each preview frame through a pipeline that ends
 * at an encoder callback. The constructor turns the requested size into landscape form and notes
 * whether a portrait rotation is needed. cameraOpen chooses the preview size, allocates one
 * reusable callback buffer and starts the preview. Each frame is throttled against mTargetFps, may
 * be downscaled, is mirrored for camera id 1, can yield a one-shot Bitmap, goes through
 * IVideoDataProcess, is shown on the GL view, and is then handed to IFrameCallback before the
 * buffer goes back to the camera. switchCamera closes and reopens the camera with the other id,
 * and touch focus maps view pixels into the camera's -1000..1000 area space.
 */
package com.alvotro.av.media;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.alvotro.av.utils.CameraGLSurfaceView;
import com.alvotro.av.utils.Config;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class CameraWrapper {
    private SurfaceView mPreviewSurfaceView;
    private Camera mCamera = null;
    /**
     * Toggled between 0 and 1 by switchCamera; frames from id 1 are mirrored horizontally in the
     * preview callback.
     */
    private int mCameraId = 0;
    private CameraPreviewCallback mCameraPreviewCallback;
    private CameraAutoFocusCallback mCameraAutoFocusCallback;
    /**
     * Scaling and flipping assume NV21 layout: a full w*h Y plane followed by an interleaved
     * chroma plane of w*h/2 bytes, with w bytes per chroma row.
     */
    private int mCameraFormat = ImageFormat.NV21;
    /**
     * The only buffer queued through addCallbackBuffer, sized for the full camera preview size;
     * every frame handler must queue it again or the camera has nowhere to write the next frame.
     */
    private byte[] mImageCallbackBuffer = null;
    private int mCameraCounts = 0;
    private CameraGLSurfaceView mGLSurfaceView = null;
    private boolean mbOpenSuccess = false;
    private boolean mbNeedBitmap = false;
    /**
     * Preview width divided by 640 on the multiples path, 0 on the fallback path; frames are
     * downscaled only when it is above 1.
     */
    private int mScaleFactor = 0;
    private SurfaceTexture mSurfaceTexture = null;
    private IVideoDataProcess mVideoDataProcess = null;
    private VideoDataInfo mVideoDataInfo = null;
    /**
     * Requested size in landscape form (width >= height); the real preview or output size goes in
     * mRealWidth/mRealHeight.
     */
    private int mWidth;
    private int mHeight;
    private int mRealWidth;
    private int mRealHeight;
    private int mRotateAngle = 0;
    /**
     * Set when the caller asked for a portrait size; consumed by the first open that reaches
     * startPreview.
     */
    private boolean mbRotateAtFirst = false;
    private boolean mbEncoding = false;
    private IFrameCallback mFrameCallback;
    private IBitmapCallback mBitmapCallback;
    /**
     * Size of the first preview that was fully configured; reopens while encoding are compared
     * against it so the encoder keeps one frame size.
     */
    private int mLastWidth = 0;
    private int mLastHeight = 0;
    private boolean mbLastRotate = false;

    /**
     * Built once per successful open and passed unchanged to every processVideoData call.
     */
    public class VideoDataInfo {
        public int mWidth = 0;
        public int mHeight = 0;
        public int mYuvFormat = 0;

        public VideoDataInfo(int width, int height, int vformat) {
            mWidth = width;
            mHeight = height;
            mYuvFormat = vformat;
        }
    }

    public interface IVideoDataProcess {
        /**
         * The returned array replaces the frame for the rest of the pipeline, and its length
         * becomes the size passed downstream.
         */
        byte[] processVideoData(byte[] videoData, int dataLen, VideoDataInfo info);
    }

    public interface IFrameCallback {
        /**
         * ptus is wall-independent microseconds from System.nanoTime, taken when the frame is
         * handed over.
         */
        void encodeVideoFrame(byte[] buffer, int size, long ptus);
    }

    public interface IBitmapCallback {
        void onPreviewBitmap(Bitmap bitmap);
    }

    public int getCameraCounts() {
        return mCameraCounts;
    }

    public void setVideoDataProc(IVideoDataProcess vdp) {
        mVideoDataProcess = vdp;
    }

    public void setEncodingState(boolean bEncoding) {
        mbEncoding = bEncoding;
    }

    /**
     * Only the view is required; the two callbacks are stored as given.
     */
    public CameraWrapper(SurfaceView view, int width, int height, IFrameCallback fc, IBitmapCallback bc) {
        if (view == null) {
            throw new NullPointerException("Invalid parameter: view is null");
        }

        mPreviewSurfaceView = view;
        try {
            // A plain SurfaceView fails this cast, and the exception is swallowed so
            // mGLSurfaceView stays null; that null later selects SurfaceHolder preview instead of
            // SurfaceTexture.
            mGLSurfaceView = (CameraGLSurfaceView)view;
        } catch (Exception e) {
        }

        // Example: 360x640 gives mWidth 640, mHeight 360, and mbRotateAtFirst becomes true.
        mWidth = Math.max(width, height);
        mHeight = Math.min(width, height);

        if (height > width) {
            mbRotateAtFirst = true;
        }

        mFrameCallback = fc;
        mBitmapCallback = bc;
        // Read once here; switchCamera acts only when at least two cameras are reported.
        mCameraCounts = Camera.getNumberOfCameras();
    }

    /**
     * Two passes, each keeping the size whose height is closest to h; strict < keeps the earlier
     * entry on ties. Pass one only accepts width/height ratios within 0.1 of w/h; pass two drops
     * the ratio test if nothing matched. Example for target 640x360 (1.778): 640x480 (1.333) is
     * skipped, and 1280x720 (diff 360) loses to 960x540 (diff 180).
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size optimalSize = null;

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        // A null list returns null before any size is examined.
        if (sizes == null) return null;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        String strlog = "getSupportedPreviewSizes:";
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            // Collects every supported size into one log line, including sizes the ratio test
            // skips.
            strlog += ("[" + size.width + "," + size.height + "]");
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        Config.Log(this, strlog);

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Finds the smallest integer k below 100 for which a size is exactly k*standardW by
     * k*standardH, and stops early at k = 1. Example for 640x360: 1920x1080 (k 3) then 1280x720 (k
     * 2) gives 1280x720; 1280x960 fails 960 % 360 and is skipped. Returns null when no size fits.
     */
    private Camera.Size getPreviewSizeMultiples(List<Camera.Size> sizes, int standardW, int standardH) {
        Camera.Size optimalSize = null;
        int multiple = 100;
        for (Camera.Size size : sizes) {
            if (size.width % standardW == 0 && size.height % standardH == 0) {
                if (size.width / standardW == size.height / standardH) {
                    if (size.width / standardW < multiple) {
                        optimalSize = size;
                        multiple = size.width / standardW;
                        if (multiple == 1) break;
                    }
                }
            }
        }

        return optimalSize;
    }

    /**
     * Returns an exact match at once; otherwise it returns the closest rate with a difference
     * under 30, keeping the first on ties, or 0 if none qualifies. Example: rates [15, 24, 30]
     * with target 20 give differences 5, 4 and 10, so 24 is returned.
     */
    private int getOptimalFps(List<Integer> fpses, int targetFps) {
        int fps = 0;
        int minDiff = 30;
        for (int f: fpses) {
            int d = Math.abs(f - targetFps);
            if (d == 0) {
                fps = f;
                break;
            }

            if (d < minDiff) {
                fps = f;
                minDiff = d;
            }
        }
        return fps;
    }

    private class CameraOpenThread extends Thread {
        public void run() {
            cameraOpen();
        }
    }

    /**
     * Used both to choose the camera's preview frame rate and to drop frames in the preview
     * callback.
     */
    protected int mTargetFps = 20;
    /**
     * Returns true only after the camera is configured and startPreview has run; an open or
     * getParameters failure returns false, and an IOException while attaching the preview surface
     * is rethrown as InvalidParameterException.
     */
    private synchronized boolean cameraOpen() {
        boolean ret = false;
        Config.Log(this, "openCamera");
        boolean thisRet = true;
        try {
            // Camera.open throws, for example, when the camera is held elsewhere; catching it lets
            // the method return false instead.
            mCamera = Camera.open(mCameraId);
        } catch (Exception e) {
            thisRet = false;
        }

        if (mCamera != null && thisRet) {
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                thisRet = false;
            }
            if (parameters != null && thisRet) {
                if (parameters.isVideoStabilizationSupported()) {
                    parameters.setVideoStabilization(true);
                }
  
                List<Camera.Size> ss = parameters.getSupportedPreviewSizes();

                boolean bFoundMultiples = false;
                // The integer-multiple search runs only for an exact 640x360 request; any other
                // size goes to the ratio-based search.
                if (mWidth == 640 && mHeight == 360) {
                    Camera.Size s = getPreviewSizeMultiples(ss, mWidth, mHeight);
                    if (s != null) {
                        bFoundMultiples = true;
                        mRealWidth = mWidth;
                        mRealHeight = mHeight;
                        parameters.setPreviewSize(s.width, s.height);
                        // Sized for the full camera frame, since the camera writes at preview size
                        // even when output is smaller.
                        mImageCallbackBuffer = new byte[s.width * s.height * 3 / 2];
                        // The factor is assigned on every match. An exact 640x360 match sets it
                        // to 1, so no downscaling happens.
                        mScaleFactor = s.width / mWidth;

                        // Device-specific: align the output height down to a multiple of 32
                        if (Build.MODEL.equalsIgnoreCase("Hol-T00")) {
                            // Clearing the low five bits rounds down to a multiple of 32, e.g. 360
                            // becomes 352. Width and scale factor stay unchanged, so the callback
                            // uses the myScale overload with explicit source dimensions.
                            mRealHeight = mHeight>>5<<5;
                        }
                    }
                }

                // On this path the output size equals the preview size, so frames are passed on
                // without scaling.
                if (!bFoundMultiples) {
                    Camera.Size s = getOptimalPreviewSize(ss, mWidth, mHeight);
                    mRealWidth = s.width;
                    mRealHeight = s.height;
                    parameters.setPreviewSize(mRealWidth, mRealHeight);
                    mImageCallbackBuffer = new byte[mRealWidth*mRealHeight*3/2];
                    mScaleFactor = 0;
                }

                // If encoding is running and this camera's size differs from the first configured
                // size, the camera is switched back instead of being configured, and this call
                // returns false. mbOpenSuccess is set first so that close() inside switchCamera
                // releases the camera just opened; Java monitors are reentrant, so the nested
                // synchronized call on this thread does not block.
                if (mbEncoding && (mLastWidth != 0) &&
                        ((mLastWidth != mRealWidth) || (mLastHeight != mRealHeight))) {
                    mbOpenSuccess = true;
                    switchCamera(mbLastRotate, false);
                } else {
                    // Records this size as the reference that later reopens during encoding are
                    // compared against.
                    mLastWidth = mRealWidth;
                    mLastHeight = mRealHeight;

                    parameters.setPreviewFormat(mCameraFormat);
                    mVideoDataInfo = new VideoDataInfo(mRealWidth, mRealHeight, mCameraFormat);

                    List<String> focusModes = parameters.getSupportedFocusModes();

                    // Prefers continuous video focus, falls back to auto, and otherwise leaves the
                    // camera's default mode.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }

                    List<Integer> afps = parameters.getSupportedPreviewFrameRates();
                    int myFps = getOptimalFps(afps, mTargetFps);
                    parameters.setPreviewFrameRate(myFps);

                    mCamera.setParameters(parameters);

                    // Created on every full open, but only attached as the preview target when the
                    // view is the GL view.
                    mSurfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

                    try {
                        if (mGLSurfaceView == null) {
                            mCamera.setPreviewDisplay(mPreviewSurfaceView.getHolder());
                        } else {
                            mCamera.setPreviewTexture(mSurfaceTexture);
                        }
                    } catch (IOException e) {
                        // The camera is released before the exception so a failed surface attach
                        // does not keep it held; mbOpenSuccess is not changed here.
                        mCamera.release();
                        mCamera = null;
                        throw new InvalidParameterException();
                    }

                    // Set preview callback
                    mCameraPreviewCallback = new CameraPreviewCallback();
                    // One buffer is queued; each frame handler queues it again, so frames are
                    // processed one at a time.
                    mCamera.addCallbackBuffer(mImageCallbackBuffer);
                    mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);

                    // The initial portrait request is applied once to both the camera and the GL
                    // view, then cleared.
                    if (mbRotateAtFirst) {
                        mCamera.setDisplayOrientation(90);
                        if (mGLSurfaceView != null) {
                            mGLSurfaceView.rotate90(true);
                        }
                        mbRotateAtFirst = false;
                    }

                    mCamera.startPreview();
                    mCameraAutoFocusCallback = new CameraAutoFocusCallback();
                    mbOpenSuccess = true;
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Not synchronized itself; the work happens inside the synchronized cameraOpen.
     */
    public boolean open() {
        boolean ret = cameraOpen();
        return ret;
    }

    /**
     * Does nothing unless an open succeeded; preview is stopped while layout and orientation
     * change, and the same callback object is reinstalled with setPreviewCallback before the
     * restart.
     */
    public synchronized void SetCameraView(boolean bPortraitLayout, int rotate) {
        if (mbOpenSuccess) {
            mCamera.stopPreview();
            layoutSurfaceView(bPortraitLayout, rotate);
            mCamera.setPreviewCallback(mCameraPreviewCallback);
            mCamera.startPreview();
        }
    }

    /**
     * Makes the view fill its parent, centred horizontally; mRotateAngle then decides which tap
     * mapping and bitmap rotation are used.
     */
    private void layoutSurfaceView(boolean isPortrait, int rotate) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mPreviewSurfaceView.setLayoutParams(lp);
        mCamera.setDisplayOrientation(isPortrait ? 90 : 0);
        mRotateAngle = isPortrait ? 90 : 0;
    }

    /**
     * Acts only after a successful open, so repeated calls are no-ops; the callback is detached
     * before stopping so no frame arrives during release.
     */
    public synchronized void close() {
        Config.Log(this, "closeCamera");

        if ((mCamera != null) && mbOpenSuccess) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;

            mbOpenSuccess = false;
        }
    }

    /**
     * Toggles the id between 0 and 1 and reopens. In portrait, going to id 1 rotates 270 when
     * bRight2Left is set and 90 otherwise; going to id 0 rotates 90; in landscape both use 0. With
     * fewer than two cameras it returns false and changes nothing except mbLastRotate, which
     * cameraOpen reuses when it switches back.
     */
    public boolean switchCamera(boolean bPortraitLayout, boolean bRight2Left) {
        boolean ret = false;
        mbLastRotate = bPortraitLayout;
        int rotate = 0;

        if (mCameraCounts >= 2) {
            if (mCameraId == 0) {
                mCameraId = 1;
                if (bPortraitLayout) {
                    rotate = bRight2Left ? 270 : 90;
                }
            } else {
                mCameraId = 0;
                if (bPortraitLayout) {
                    rotate = 90;
                }
            }
            close();
            ret = open();
            if (ret) {
                mRotateAngle = bPortraitLayout ? 90 : 0;
                // Applied after open() so it replaces any orientation set during cameraOpen.
                mCamera.setDisplayOrientation(rotate);
            }
        }

        return ret;
    }

    /**
     * Reports true whenever the camera returns a flash mode list, and false when no camera is
     * held.
     */
    public boolean isFlashAvailable() {
        boolean isAvailable = false;
        if (mCamera != null) {
            Camera.Parameters param = mCamera.getParameters();
            param.getFlashMode();
            List<String> flashModes = param.getSupportedFlashModes();
            if (null != flashModes) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    /**
     * Toggles the torch: it turns it off when it is on and off is supported; otherwise it turns it
     * on if torch is supported. Unknown current or supported modes leave the parameters untouched.
     */
    public void switchFlash() {
        Camera.Parameters param = mCamera.getParameters();
        String flash = param.getFlashMode();
        List<String> flashModes = param.getSupportedFlashModes();
        if (flash != null && flashModes != null) {
            if (flash.equals(Camera.Parameters.FLASH_MODE_TORCH)
                    && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(param);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(param);
            }
        }
    }

    /**
     * Does nothing on completion; it only exists because autoFocus needs a callback object.
     */
    private class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    }

    /**
     * The focus area is 300 units square and the metering area 450 (1.5x), each with the maximum
     * weight of 1000; each area is set only when the camera reports support for it.
     */
    public void focusCamera(MotionEvent event) {
        if (mCamera == null) return;
        final Camera.Parameters params = mCamera.getParameters();
        Rect focusRect = calculateTapArea(event.getX(), event.getY(), 1f);
        Rect meteringRect = calculateTapArea(event.getX(), event.getY(), 1.5f);

        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(focusRect, 1000));

            params.setFocusAreas(focusAreas);
        }

        if (params.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));

            params.setMeteringAreas(meteringAreas);
        }

        mCamera.setParameters(params);
        mCamera.autoFocus(mCameraAutoFocusCallback);
    }

    /**
     * Maps view pixels into the camera's -1000..1000 space. Example: a 1000x500 view tapped at
     * (500, 250) gives centre (0, 0) and rect (-150, -150, 150, 150). At x = 1000, left is 850 and
     * right is clamped from 1150 to 1000, so edge rects shrink.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        if (mRotateAngle == 90) {
            return calculateTapAreaVertical(x, y, coefficient);
        }

        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / mPreviewSurfaceView.getWidth()  * 2000 - 1000);
        int centerY = (int) (y / mPreviewSurfaceView.getHeight() * 2000 - 1000);
        int left   = clamp(centerX - areaSize / 2, -1000, 1000);
        int right  = clamp(left + areaSize, -1000, 1000);
        int top    = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);

        return new Rect(left, top, right, bottom);
    }

    /**
     * For a 90-degree display the axes swap: camera x comes from view y and camera y from width
     * minus x. Example: a 500x1000 view tapped at (100, 200) gives tarX 200 and tarY 400, so
     * centreX = -600 and centreY = 600.
     */
    private Rect calculateTapAreaVertical(float x, float y, float coefficient) {
        float tarY = mPreviewSurfaceView.getWidth() - x;
        float tarX = y;

        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (tarX / mPreviewSurfaceView.getHeight() * 2000 - 1000);
        int centerY = (int) (tarY / mPreviewSurfaceView.getWidth() * 2000 - 1000);
        int left   = clamp(centerX - areaSize / 2, -1000, 1000);
        int right  = clamp(left + areaSize, -1000, 1000);
        int top    = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);

        return new Rect(left, top, right, bottom);
    }

    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;

        return x;
    }

    /**
     * Output frame size, which is smaller than the preview size when frames are downscaled.
     */
    public int getPictureWidth() {
        return mRealWidth;
    }

    public int getPictureHeight() {
        return mRealHeight;
    }

    /**
     * Maps 0..100 linearly onto 0..maxZoom, e.g. maxZoom 30 and progress 50 give 15; values above
     * 100 are capped at maxZoom.
     */
    public void setZoomProgress(int progress) {
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();

            int curZoom = maxZoom * progress / 100;
            if (curZoom > maxZoom) curZoom = maxZoom;
            parameters.setZoom(curZoom);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Returns -1 with no camera or no zoom support; integer division truncates, so with maxZoom
     * 30, zoom 15 gives 50 and zoom 7 gives 23.
     */
    public int getZoomProgress() {
        int progress = -1;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();

                int curZoom = parameters.getZoom();

                progress = 100 * curZoom / maxZoom;
            }
        }
        return progress;
    }

    /**
     * One-shot request: the next processed frame produces a Bitmap, and the flag is then cleared.
     */
    public void setBitmapCallbackSignal() {
        mbNeedBitmap = true;
    }

    /**
     * These counters belong to the outer instance, so they keep running across reopens even though
     * each open creates a new callback object.
     */
    private long mStart = 0, mNow = 0, mFrames = 0;
    protected long mFps = 0;
    private class CameraPreviewCallback implements Camera.PreviewCallback {
        private byte[] mReduce = null;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // mStart is set on the second frame (mFrames == 1); until then mFrames is 0, so mFps
            // stays 0.
            if (mFrames == 1) mStart = System.currentTimeMillis();
            mNow = System.currentTimeMillis();

            // After more than 10 counted frames, any frame that would push the average above the
            // target is dropped and is not counted. Example: target 20 with a 30 fps camera; after
            // 1 s with 21 counted frames, mFps is 21, so frames are skipped until the average
            // falls back to 20.
            if (mNow > mStart) {
                mFps = (mFrames * 1000) / (mNow - mStart);
                if (mFrames > 10 && mFps > mTargetFps) {
                    camera.addCallbackBuffer(mImageCallbackBuffer);
                    return ;
                }
            }
            mFrames++;

            byte[] dataToUse = data;
            if (mScaleFactor > 1) {
                // Allocated lazily at output size and reused for every later frame handled by this
                // callback object.
                if (mReduce == null) {
                    mReduce = new byte[mRealWidth*mRealHeight*3/2];
                }

                // Device-specific: source stride differs from the output size
                if (Build.MODEL.equalsIgnoreCase("Hol-T00")) {
                    // The source is read with the stride and plane offset of the full multiple
                    // (mWidth*factor by mHeight*factor), while only the aligned output height is
                    // written.
                    myScale(mReduce, mRealWidth, mRealHeight, data, mScaleFactor, mWidth*mScaleFactor, mHeight*mScaleFactor);
                } else {
                    myScale(mReduce, mRealWidth, mRealHeight, data, mScaleFactor);
                }
                dataToUse = mReduce;
            }

            // Mirrors in place, either the camera buffer or mReduce, before any consumer sees the
            // frame.
            if (mCameraId == 1) {
                flipYUV(dataToUse, mRealWidth, mRealHeight);
            }

            // The Bitmap is decoded from the already scaled and mirrored data, and rotated when
            // the display is in portrait.
            if ((mBitmapCallback != null) && mbNeedBitmap) {
                Bitmap bmp = Config.Nv21DecodeToBitMap(dataToUse, mRealWidth, mRealHeight);
                if (mRotateAngle != 0) {
                    mBitmapCallback.onPreviewBitmap(adjustRotation(bmp, mRotateAngle));
                } else {
                    mBitmapCallback.onPreviewBitmap(bmp);
                }
                mbNeedBitmap = false;
            }

            if (mVideoDataProcess != null) {
                dataToUse = mVideoDataProcess.processVideoData(dataToUse, dataToUse.length, mVideoDataInfo);
            }

            if (mGLSurfaceView != null) {
                mGLSurfaceView.onSaveFrames(dataToUse, dataToUse.length, mRealWidth, mRealHeight);
            }

            mFrameCallback.encodeVideoFrame(dataToUse, dataToUse.length, getPTUs());
            // Queued again after the encoder callback returns; with a single buffer, the next
            // frame cannot be delivered until this runs.
            camera.addCallbackBuffer(mImageCallbackBuffer);
        }
    }

    /**
     * Nearest-neighbour decimation: it keeps every factor-th pixel of every factor-th row from a
     * source of size w*factor by h*factor. Chroma pairs are copied whole from source row factor*j
     * and byte offset factor*2*i, so V/U order is preserved. Example with factor 2 and w = 640:
     * dst Y(j, i) = src[2j*1280 + 2i].
     */
    private void myScale(byte[] dst, int w, int h, byte[] src, int factor) {
        int W = w * factor;
        int H = h * factor;

        int i = 0, j = 0;
        for (j=0; j<h; j++) {
            for (i=0; i<w; i++) {
                dst[j*w+i] = src[factor*j*W+factor*i];
            }
        }

        for (j=0; j<h/2; j++) {
            for (i=0; i<w/2; i++) {
                int dstUV = w*h + j*w + i*2;
                int srcUV = W*H + factor*j*W + factor*2*i;
                dst[dstUV] = src[srcUV];
                dst[dstUV+1] = src[srcUV+1];
            }
        }

    }

    // Downscale with explicitly given source dimensions
    private void myScale(byte[] dst, int w, int h, byte[] src, int factor, int W, int H) {
        // The same decimation, but the source stride and chroma plane offset come from W and H
        // instead of w*factor and h*factor.
        int i = 0, j = 0;
        for (j=0; j<h; j++) {
            for (i=0; i<w; i++) {
                dst[j*w+i] = src[factor*j*W+factor*i];
            }
        }

        for (j=0; j<h/2; j++) {
            for (i=0; i<w/2; i++) {
                int dstUV = w*h + j*w + i*2;
                int srcUV = W*H + factor*j*W + factor*2*i;
                dst[dstUV] = src[srcUV];
                dst[dstUV+1] = src[srcUV+1];
            }
        }
    }

    /**
     * Mirrors each row in place by swapping from both ends. Chroma is swapped as 2-byte pairs so
     * V/U order survives. Example with w = 4: Y row [a b c d] becomes [d c b a], and chroma row
     * [v0 u0 v1 u1] becomes [v1 u1 v0 u0].
     */
    private void flipYUV(byte[] yuv, int w, int h) {
        int i = 0, j = 0;
        // Flip Y
        for (j=0; j<h; j++) {
            int k = w - 1;
            for (i=0; i<k; i++, k--) {
                byte tmp = yuv[j*w+i];
                yuv[j*w+i] = yuv[j*w+k];
                yuv[j*w+k] = tmp;
            }
        }

        // Flip UV
        for (j=0; j<h/2; j++) {
            int k = w - 2;
            for (i=0; i<k; i+=2, k-=2) {
                byte tmp = yuv[w*h+j*w+i];
                yuv[w*h+j*w+i] = yuv[w*h+j*w+k];
                yuv[w*h+j*w+k] = tmp;
                tmp = yuv[w*h+j*w+i+1];
                yuv[w*h+j*w+i+1] = yuv[w*h+j*w+k+1];
                yuv[w*h+j*w+k+1] = tmp;
            }
        }
    }

    /**
     * Rotates about the centre; createBitmap returns a new bitmap sized to the rotated bounds, so
     * 90 degrees swaps width and height.
     */
    Bitmap adjustRotation(Bitmap bm, final int orientationDegrees)
    {
        Matrix m = new Matrix();
        m.setRotate(orientationDegrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        return bm1;
    }

    /**
     * Monotonic microseconds taken when the frame is handed to the encoder, not the camera's
     * capture time.
     */
    private long getPTUs() {
        return System.nanoTime() / 1000;
    }

}
