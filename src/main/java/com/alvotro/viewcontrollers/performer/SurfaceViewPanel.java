/*
 * Camera view of the performer that owns the MediaEngine for preview, recording and upload.
 * openCamera builds a new engine and starts its init 10 ms later. The engine reports success or
 * missing permissions back through mHandler. startRec and stopLiveRecord bracket the recording.
 * Screenshots arrive through onPreviewBitmap and go either to the share upload or to the activity.
 * The flags mOpenCamera, mCameraOpened, isRecording and hasRecorded decide what onResume, onPause,
 * onBackPressed and detach do.
 */
package com.alvotro.viewcontrollers.performer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.alvotro.av.media.MediaEngine;
import com.alvotro.av.utils.CameraGLSurfaceView;
import com.alvotro.av.utils.Config;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.util.Callback;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.UploaderCallBack;

/**
 * Camera preview of the performer (R.id.sv_player_panel). It holds the CameraGLSurfaceView and the
 * MediaEngine: the camera opens before the live (openCameraBeforeOnLive), recording starts with
 * startRec and ends with stopLiveRecord. A screenshot goes to the activity as a file (top.UpdateScreenshot
 * uploads it); one taken for a share is uploaded here.
 */
public class SurfaceViewPanel extends RelativeLayout {

    /**
     * what value that MediaEngine.init is told to use for its result message to mHandler.
     */
    private static final int MSG_ENGINE_INIT = 3001;
    /**
     * Relative to external storage. Every screenshot overwrites the same file.
     */
    private static final String SCREEN_SHOT_PATH = "/alvotro/screen_copy.jpg";

    public MediaEngine mMediaEngine;
    /** 上传速度 (B/s) */
    public int mUploadSpeed = 0;
    /** 直播数据大小，停止录制后有效 */
    public long liveSize = 0;

    private PerformerLiveActivity rootActivity;
    private CameraGLSurfaceView mSurfaceView;
    /**
     * Set once the preview was requested. onResume reopens the camera only after that.
     */
    private boolean mOpenCamera = false;
    /**
     * True from openCamera until releaseCamera. The delayed engine init checks it.
     */
    private boolean mCameraOpened = false;
    /**
     * True between startRec and stopLiveRecord. While it is set, pause and detach keep the camera.
     */
    private boolean isRecording = false;
    /**
     * Never reset. After the first recording, onResume does not reopen the camera, and back
     * reports the live as started.
     */
    private boolean hasRecorded = false;
    /**
     * Mirrors the engine's flash state. openCamera resets it along with isMute.
     */
    private boolean isFlashOpen = false;
    private boolean isMute = false;
    /** 截图后是否用于分享 */
    private Callback mShareCallback;
    private boolean mShotScreenToast = false;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog mPermissionDialog;

    /**
     * Built on the thread that creates the view, so the engine result and the posted runnables run
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores other messages, and also ignores results that arrive before any engine
            // exists.
            if (msg.what != MSG_ENGINE_INIT || mMediaEngine == null) {
                return;
            }
            // arg1: 1 成功, 2 无相机权限, 3 无麦克风权限
            if (msg.arg1 == MediaEngine.MSG_OPEN_SECCESSED) {
                // On success, the preview is laid out for the current orientation and surface
                // height.
                mMediaEngine.SetCameraView(PerformerLiveActivity.ifPortrait, mSurfaceView.getHeight());
            } else if (msg.arg1 == MediaEngine.MSG_CAMERA_NO_PERMISSION) {
                // The engine is released before the dialog. The dialog's OK button then closes the
                // activity.
                releaseCamera();
                showPermissionDialog(R.string.camera_close_has_no_permission);
            } else if (msg.arg1 == MediaEngine.MSG_AUDIO_NO_PERMISSION) {
                releaseCamera();
                showPermissionDialog(R.string.video_clase_has_no_permission);
            }
        }
    };

    public SurfaceViewPanel(Context context) {
        this(context, null);
    }

    public SurfaceViewPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceViewPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.camera, this);
        mSurfaceView = findViewById(R.id.surfaceview);
    }

    public void init(PerformerLiveActivity activity) {
        this.rootActivity = activity;
    }

    /**
     * Opens the camera preview before the live starts. The engine is created at once, so the
     * activity can build its InteractHost on it; the camera itself opens in init, 10 ms later.
     */
    public void openCameraBeforeOnLive() {
        mOpenCamera = true;
        openCamera();
    }

    private void openCamera() {
        // The old engine is released first, so only one engine holds the camera.
        if (mMediaEngine != null) {
            mMediaEngine.release();
        }
        boolean portrait = PerformerLiveActivity.ifPortrait;
        // Frames are 640x360; a portrait request makes the camera wrapper rotate the preview.
        mMediaEngine = new MediaEngine(mSurfaceView, portrait ? 360 : 640, portrait ? 640 : 360, 25,
                512000, 64000, false, mIMediaEngineCallback, false);
        // This callback comes from LiveBiz and is attached to each new engine.
        mMediaEngine.setIMediaEngineClosedCallback(LiveBiz.getIns().getAppFinishedUploadCallback());
        // Set before the delayed init. A releaseCamera within those 10 ms clears it, and the init
        // is then skipped.
        mCameraOpened = true;
        isFlashOpen = false;
        isMute = false;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMediaEngine != null && mCameraOpened) {
                    mMediaEngine.init(mHandler, MSG_ENGINE_INIT);
                }
            }
        }, 10);
    }

    private void releaseCamera() {
        if (mMediaEngine != null) {
            mMediaEngine.release();
        }
        mCameraOpened = false;
    }

    /**
     * 开始录制并上传
     *
     * @param serverUrl 上传服务器
     * @param field     上传接口
     */
    public void startRec(String serverUrl, String field, String uuid, String title, int liveId, long uid) {
        if (mMediaEngine == null) {
            return;
        }
        // The upload target and live metadata must be set before start.
        mMediaEngine.updateInfo(serverUrl, field, uuid, title, liveId, uid);
        mMediaEngine.start();
        isRecording = true;
        hasRecorded = true;
        // Starts the activity's speed display. stopLiveRecord turns it off.
        rootActivity.openUpdateSpeed(true);
    }

    /**
     * Stops the recording and closes the camera. The size of the recorded data is kept in
     * liveSize for the stop message.
     */
    public void stopLiveRecord() {
        rootActivity.openUpdateSpeed(false);
        if (mMediaEngine != null) {
            mMediaEngine.stop();
            // Read after stop so the size covers the whole recording. It stays 0 if there was no
            // engine.
            liveSize = mMediaEngine.getSize();
        }
        // The camera is released even with no engine, so mCameraOpened ends false.
        releaseCamera();
        isRecording = false;
    }

    /** @return 切换是否成功 */
    public boolean switchCamer() {
        if (mMediaEngine == null) {
            return false;
        }
        return mMediaEngine.switchCamera(PerformerLiveActivity.ifPortrait, AlvotroApplication.isSpeciaCamera);
    }

    /** @return true 手电筒为关闭状态 */
    public boolean closeFlashLight() {
        // Without a flash, nothing toggles, so every call returns true. With a flash, the first
        // call turns it on and returns false.
        if (mMediaEngine != null && mMediaEngine.isFlashAvailable()) {
            mMediaEngine.switchFlash();
            isFlashOpen = !isFlashOpen;
        }
        return !isFlashOpen;
    }

    /** @return true 声音录制为关闭状态 */
    public boolean closeVoice() {
        // The first call mutes and returns true. With no engine, the current state comes back
        // unchanged.
        if (mMediaEngine != null) {
            mMediaEngine.switchMute();
            isMute = !isMute;
        }
        return isMute;
    }

    /**
     * Takes a screenshot from the next preview frame; the activity hands the file to
     * top.UpdateScreenshot, which uploads it and makes it the live's screenshot.
     *
     * @param isCallBack 用户点击的截图，完成后提示
     */
    public void shotScreen(boolean isCallBack) {
        if (mMediaEngine == null) {
            return;
        }
        // Shot and share use one engine signal. The last request decides, so a plain shot clears
        // any pending share.
        mShareCallback = null;
        mShotScreenToast = isCallBack;
        mMediaEngine.setBitmapCallbackSignal();
    }

    /**
     * Takes and uploads a screenshot; the callback gets the upload server's answer (JSON of
     * UploadResult), which LiveBiz.doShotScreenShare reads.
     */
    public void shotScreenAndShare(Callback callback) {
        if (mMediaEngine == null) {
            return;
        }
        mShareCallback = callback;
        mMediaEngine.setBitmapCallbackSignal();
    }

    private MediaEngine.IMediaEngineCallback mIMediaEngineCallback = new MediaEngine.IMediaEngineCallback() {
        @Override
        public void tellSpeed(int Bps) {
            // Stored in the public field mUploadSpeed for others to read.
            mUploadSpeed = Bps;
        }

        @Override
        public void onPreviewBitmap(final Bitmap bmp) {
            final String fPath = Environment.getExternalStorageDirectory().getPath() + SCREEN_SHOT_PATH;
            // Saved on the thread that delivers the bitmap, before anything is posted.
            Config.saveMyBitmap(fPath, bmp);
            // The request is captured and then cleared, so a later frame cannot reuse this share
            // callback.
            final Callback shareCallback = mShareCallback;
            final boolean showToast = mShotScreenToast;
            mShareCallback = null;
            // Posted to mHandler because the activity calls and the toast touch the UI.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A share upload skips updateScreenshot and the toast.
                    if (shareCallback != null) {
                        uploadScreenShot(fPath, shareCallback);
                        return;
                    }
                    // top.UpdateScreenshot uploads the file and sets it as the live's screenshot
                    rootActivity.updateScreenshot(fPath, bmp.getWidth(), bmp.getHeight());
                    if (showToast) {
                        ToastUtil.ToastMessage(rootActivity, "截图成功");
                    }
                }
            });
        }

        @Override
        public void OnReadyPlay(long context_id, long user_id) {
            // Passes the engine's context and user ids on for the start message.
            rootActivity.sendStartLiveMessage(context_id, user_id);
        }
    };

    private void uploadScreenShot(String fPath, final Callback shareCallback) {
        // A new Uploader and receiver are made for every shared screenshot.
        Uploader uploader = new Uploader(getContext());
        uploader.uploadReceiver.register(getContext());
        uploader.initUploaderNative(fPath, Uploader.TYPE_IMAGE, new UploaderCallBack() {
            @Override
            public void onProgress(String uploadId, int progress) {
            }

            @Override
            public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                // Only completion reaches the caller. On error the share callback is never run.
                shareCallback.onCallback(serverResponseMessage);
            }

            @Override
            public void onError(String uploadId, Exception exception) {
            }
        });
    }

    private void showPermissionDialog(int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
        builder.setMessage(messageRes);
        // The dialog cannot be cancelled, so OK, which closes the activity, is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.it_is_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPermissionDialog = null;
                rootActivity.close(true);
            }
        });
        mPermissionDialog = builder.create();
        mPermissionDialog.show();
    }

    public void onResume() {
        // The GL surface always resumes, even when the camera stays closed.
        mSurfaceView.onResume();
        // The camera was given up in onPause; the preview comes back unless the live is over.
        if (mOpenCamera && !mCameraOpened && !hasRecorded) {
            openCamera();
        }
    }

    public void onPause() {
        // The GL surface always pauses.
        mSurfaceView.onPause();
        // While recording, the activity stops the live right after this (appBackgroundLiveStop).
        if (!isRecording) {
            releaseCamera();
        }
    }

    public void onDestroy() {
        // Drops the pending delayed init and any engine result before the engine is torn down.
        mHandler.removeCallbacksAndMessages(null);
        if (isRecording) {
            stopLiveRecord();
        }
        releaseCamera();
        // Dismissed so the dialog does not outlive the activity's window.
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    /**
     * During a live, back asks whether to stop it (a second back closes the question). Before the
     * live, or after it ended, back leaves the screen; the stop message for a created but never
     * started live is sent only in the first case.
     */
    public void onBackPressed() {
        if (isRecording) {
            if (rootActivity.hasOpendStopLiveDialog()) {
                rootActivity.closeStopLiveDialog();
            } else {
                rootActivity.openStopLiveDialog();
            }
        } else {
            // Passes true only if no recording ever started, for example when leaving from the
            // preview.
            rootActivity.close(!hasRecorded);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A rotation re-inflates the layout with a new panel; the old one gives the camera up
        // before the new one opens it.
        if (!isRecording) {
            releaseCamera();
        }
    }
}
