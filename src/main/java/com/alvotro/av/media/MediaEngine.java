/*
 * Runs a capture, encode, mux and upload pipeline. Camera frames and audio samples arrive through
 * callbacks and go to a video encoder and an audio encoder. Two engine threads drain those
 * encoders into a MediaFrameQueueManager. Once both tracks have a format, codec config and data,
 * the audio thread starts the muxers and the queue manager, which then calls back with each frame
 * to write. Muxer output is handed to upload tasks, and upload events are passed on to the two
 * listener interfaces. Calls are expected in the order constructor, init, start, stop, release.
 */
package com.alvotro.av.media;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.alvotro.av.upload.IUploadCallBack;
import com.alvotro.av.upload.UploadTask;
import com.alvotro.av.utils.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class MediaEngine {

    /**
     * Values placed in arg1 of the message that init sends; a camera failure is reported in place
     * of any audio result.
     */
    public final static int MSG_OPEN_SECCESSED = 1;
    public final static int MSG_CAMERA_NO_PERMISSION = 2;
    public final static int MSG_AUDIO_NO_PERMISSION = 3;

    private CameraWrapper mCameraWrapper = null;
    private MediaVideoEncoder mMediaVideoEncoder = null;
    private MediaAudioEncoder mMediaAudioEncoder = null;
    /**
     * Volatile because the camera and audio callback threads read it; frames reach the encoders
     * only while it is true.
     */
    private volatile boolean mbEncoding = false;
    /**
     * Set by the audio engine thread and read by the queue manager callback and by stop, so it
     * must be visible across threads.
     */
    private volatile boolean mbMuxerStarted = false;
    private EngineVideoThread mEngineVideoThread = null;
    private EngineAudioThread mEngineAudioThread = null;
    private AudioCapture mAudioCapture = null;
    private MediaFrameQueueManager mMediaFrameQueueManager = null;
    private MediaFileMuxer mFileMuxer = null;
    private MediaHlsMuxer mMuxer = null;
    private UploadTask mUploadTaskAll = null;
    private UploadTask mUploadTaskAudio = null;
    /**
     * Track ids returned by the muxers' addTrack; they stay -1 until the muxers start and are
     * reset to -1 by stop.
     */
    private int mMuxVideoTrackId = -1;
    private int mMuxAudioTrackId = -1;
    /**
     * Keys used with the frame queue manager, 0 for video and 1 for audio; OnMuxFrameRead maps
     * them back to muxer track ids.
     */
    private int mQueVideoTrackId = 0;
    private int mQueAudioTrackId = 1;
    /**
     * Copied from the audio capture only when both camera and audio opened in init, so they stay 0
     * otherwise and the audio encoder is built from these values.
     */
    private int mChannelCount = 0;
    private int mSampleRate = 0;
    /**
     * True only when camera and audio both opened; start requires it, and stop clears it, so a new
     * session needs init again.
     */
    private boolean mbInitSuccessed = false;
    private boolean mbCameraOpenSuccessed = false;
    private boolean mbAudioOpenSuccessed = false;
    private SurfaceView mPreviewSurfaceView = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mFps = 0;
    private int mVBitrate = 0;
    private int mABitrate = 0;
    private boolean mbUseFileMuxer = false;
    /**
     * Toggled by switchMute; while set, each audio buffer is zeroed before encoding, so the audio
     * track keeps running as silence.
     */
    private boolean mbMute = false;

    private String mUploadServer = null;
    private String mUploadUrl = null;
    private String mUuid = null;
    private String mTitle = null;
    private IMediaEngineCallback mIMediaEngineCallback = null;
    private IMediaEngineClosedCallback iMediaEngineClosedCallback = null;
    private long mContextId = 0;
    private long mUserId = 0;
    private boolean mBextend = false;

    /**
     * State shared by the two engine threads and reset by start before they run: the data-seen
     * flags, the output formats, the codec config buffers and the end-of-stream flags that end
     * both loops.
     */
    private Boolean bHaveVideoData = false;
    private Boolean bHaveAudioData = false;
    private MediaFormat vFormat = null;
    private MediaFormat aFormat = null;
    private byte[] videoConfigBuf = null;
    private byte[] audioConfigBuf = null;
    private Boolean bVideoEnd = false;
    private Boolean bAudioEnd = false;

    /**
     * Stores the settings and builds the camera wrapper and audio capture without opening either;
     * init opens them.
     */
    public MediaEngine(SurfaceView previewSurfaceView, int width, int height, int fps, int vbitrate, int abitrate,
                       String server, String url, String uuid, String title, boolean usefilemuxer, IMediaEngineCallback callback, boolean bextend,
                       long context_id, long user_id) {
        mPreviewSurfaceView = previewSurfaceView;
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mVBitrate = vbitrate;
        mABitrate = abitrate;
        mUploadServer = server;
        mUploadUrl = url;
        mUuid = uuid;
        mTitle = title;
        mbUseFileMuxer = usefilemuxer;
        mIMediaEngineCallback = callback;
        mBextend = bextend;
        mContextId = context_id;
        mUserId = user_id;
        mCameraWrapper = new CameraWrapper(mPreviewSurfaceView, mWidth, mHeight, mFrameCallback, mBitmapCallback);
        mAudioCapture = new AudioCapture(mAudioCaptureCallback);
    }


    /**
     * Leaves the upload server, url, uuid, title and ids null or 0; start passes them to
     * UploadTask, so updateInfo is the way to set them first.
     */
    public MediaEngine(SurfaceView previewSurfaceView, int width, int height, int fps, int vbitrate, int abitrate,
                       boolean usefilemuxer, IMediaEngineCallback callback, boolean bextend) {
        mPreviewSurfaceView = previewSurfaceView;
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mVBitrate = vbitrate;
        mABitrate = abitrate;
        mbUseFileMuxer = usefilemuxer;
        mIMediaEngineCallback = callback;
        mBextend = bextend;
        mCameraWrapper = new CameraWrapper(mPreviewSurfaceView, mWidth, mHeight, mFrameCallback, mBitmapCallback);
        mAudioCapture = new AudioCapture(mAudioCaptureCallback);
    }


    /**
     * A null argument is ignored, so a listener set here cannot be cleared through this method.
     */
    public void setIMediaEngineClosedCallback(IMediaEngineClosedCallback iMediaEngineClosedCallback) {
        if(iMediaEngineClosedCallback != null) {
            this.iMediaEngineClosedCallback = iMediaEngineClosedCallback;
        }

    }

    /**
     * Upload tasks are created in start, so new values apply from the next start onward.
     */
    public void updateInfo(String mUploadServer, String mUploadUrl, String Uuid, String Title,
                           long mContextId, long mUserId) {
        this.mUploadServer = mUploadServer;
        this.mUploadUrl = mUploadUrl;
        this.mUuid = Uuid;
        this.mTitle = Title;
        this.mContextId = mContextId;
        this.mUserId = mUserId;
    }

    /**
     * Opens the camera, retrying once after a close, and opens audio only if the camera opened. It
     * then reports the result to sHandler as arg1 of a message with what set to msgId. An
     * exception escaping the outer block is reported as a camera failure.
     */
    public void init(Handler sHandler, int msgId) {
        Message message = new Message();
        message.what = msgId;
        try {
            // The retry runs only when open returns false; an exception from the first open
            // reaches the outer catch and is reported as a camera failure.
            mbCameraOpenSuccessed = mCameraWrapper.open();
            try {
                if(!mbCameraOpenSuccessed) {
                    mCameraWrapper.close();
                    mbCameraOpenSuccessed =  mCameraWrapper.open();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(mbCameraOpenSuccessed) {
                try {
                    // Audio is opened only after the camera succeeded; an exception here leaves
                    // mbAudioOpenSuccessed false and reports an audio failure.
                    mbAudioOpenSuccessed = mAudioCapture.open();
                }catch (Exception e2) {
                    e2.printStackTrace();
                }
                if(!mbAudioOpenSuccessed) {
                    message.arg1 = MSG_AUDIO_NO_PERMISSION;
                }else {
                    // A true result from open is checked again with isOpenSuccessed. If the camera
                    // opens and open returns true but isOpenSuccessed is false, arg1 becomes 3,
                    // mbInitSuccessed stays false and the channel count and sample rate are not
                    // copied.
                    mbAudioOpenSuccessed = mAudioCapture.isOpenSuccessed();
                    if(mbAudioOpenSuccessed) {
                        mbInitSuccessed = true;
                        message.arg1 = MSG_OPEN_SECCESSED;
                    }else {
                        message.arg1 = MSG_AUDIO_NO_PERMISSION;
                    }
                }
            }else {
                message.arg1 = MSG_CAMERA_NO_PERMISSION;
            }
            if(mbCameraOpenSuccessed && mbAudioOpenSuccessed) {
                mChannelCount = mAudioCapture.getChannelCount();
                mSampleRate = mAudioCapture.getSampleRate();
            }
            sHandler.sendMessage(message);
            Config.Log(this, "engine created");
        }catch(Exception e3) {
            message.arg1 = MSG_CAMERA_NO_PERMISSION;
            sHandler.sendMessage(message);
        }
    }

    /**
     * Reports the camera's picture size, which is also the size start gives the video encoder.
     */
    public int getVideoWidth() {
        return mCameraWrapper.getPictureWidth();
    }

    public int getVideoHeight() {
        return mCameraWrapper.getPictureHeight();
    }


    /**
     * Stays 0 until init opens both camera and audio.
     */
    public int getAudioSampleRate() {
        return mSampleRate;
    }

    public void setLiveHost(boolean blive) {
        mAudioCapture.setLiveHost(blive);
    }

    /**
     * Does nothing unless init succeeded and no session is encoding.
     */
    public void start() {
        if(mbInitSuccessed && !mbEncoding) {
            // The camera's fps is truncated to int, capped at the camera's target and otherwise
            // raised to at least 10. For example, 7.6 becomes 7 and then 10, and 35 with a target
            // of 30 becomes 30. Because of the else-if, 12 with a target of 8 becomes 8.
            mFps = (int)mCameraWrapper.mFps;
            if(mFps > mCameraWrapper.mTargetFps) {
                mFps = mCameraWrapper.mTargetFps;
            }else if(mFps < 10) {
                mFps = 10;
            }
            // Both encoders are built and started before mbEncoding is set, so the capture
            // callbacks never reach an encoder that is still null.
            mMediaVideoEncoder = new MediaVideoEncoder(
                    mCameraWrapper.getPictureWidth(),
                    mCameraWrapper.getPictureHeight(),
                    mFps, mVBitrate);
            mMediaVideoEncoder.init();
            mMediaVideoEncoder.start();
            mMediaAudioEncoder = new MediaAudioEncoder(
                    mABitrate, mChannelCount, mSampleRate);
            mMediaAudioEncoder.init();
            mMediaAudioEncoder.start();
            mbEncoding = true;
            mCameraWrapper.setEncodingState(mbEncoding);
            mbMuxerStarted = false;
            // In extended mode live_type is 1 and a second upload task is created with the first
            // task's id; the muxer callback feeds that task the audio-only data.
            int live_type = 0;
            if(mBextend) {
                live_type = 1;
            }
            mUploadTaskAll = new UploadTask(-1, live_type, mUploadServer, mUploadUrl, mUuid, mTitle, mContextId, mUserId);
            mUploadTaskAll.SetCallBack(mIUploadCallBack);
            if(mBextend) {
                mUploadTaskAudio = new UploadTask(mUploadTaskAll.GetTaskId(), live_type, mUploadServer, mUploadUrl, mUuid, mTitle, mContextId, mUserId);
            }
            // Created before the threads start because each thread calls AddTrack as soon as it
            // runs.
            mMediaFrameQueueManager = new MediaFrameQueueManager(mMediaFrameQueueManagerCallback);

            if(mbUseFileMuxer) {
                mFileMuxer = new MediaFileMuxer(0, null);
                mFileMuxer.init();
            }
            mMuxer = new MediaHlsMuxer(mMediaHlsMuxerCallback, mVBitrate, mFps, mUuid, mBextend);
            mMuxer.init();
            // Clearing the shared state keeps formats, configs or end flags from a previous
            // session from starting the muxers early or ending the new loops.
            bHaveVideoData = false;
            bHaveAudioData = false;
            vFormat = null;
            aFormat = null;
            videoConfigBuf = null;
            audioConfigBuf = null;
            bVideoEnd = false;
            bAudioEnd = false;
            // The threads start last, once every object they use exists.
            mEngineVideoThread = new EngineVideoThread();
            mEngineVideoThread.start();
            mEngineAudioThread = new EngineAudioThread();
            mEngineAudioThread.start();
            Config.Log(this, "engine started");
        }
    }

    /**
     * Shutdown follows a fixed order. Clearing mbEncoding stops the callbacks from feeding frames,
     * and endEncoding makes each encoder report end of stream. The joins return only after both
     * threads have seen that end, so the encoders are stopped and released after their output has
     * been drained.
     */
    public void stop() {
        if(mbInitSuccessed) {
            mbInitSuccessed = false;
            if(mbEncoding) {
                mbEncoding = false;
                mCameraWrapper.setEncodingState(mbEncoding);
                mMediaVideoEncoder.endEncoding();
                mMediaAudioEncoder.endEncoding();
                try {
                    // If the wait is interrupted, shutdown still continues with the encoders.
                    mEngineVideoThread.join();
                    mEngineAudioThread.join();
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mMediaVideoEncoder.stop();
                mMediaVideoEncoder.release();
                mMediaVideoEncoder = null;
                mMediaAudioEncoder.stop();
                mMediaAudioEncoder.release();
                mMediaAudioEncoder = null;
                mEngineVideoThread = null;
                mEngineAudioThread = null;
                mMediaFrameQueueManager.Stop();
                mMediaFrameQueueManager = null;
                // The muxers are closed only if they were started; otherwise they are left as they
                // are.
                if(mbMuxerStarted) {
                    mbMuxerStarted = false;
                    mMuxer.close();
                    mMuxer = null;
                    if(mbUseFileMuxer) {
                        mFileMuxer.close();
                        mFileMuxer = null;
                    }
                }
                // Marks the main upload task with status true; this is the only upload-task call
                // made by stop.
                mUploadTaskAll.SetStatus(true);
                mMuxVideoTrackId = -1;
                mMuxAudioTrackId = -1;
                Config.Log(this, "engine stoped");
            }
        }
    }

    /**
     * Closes the camera and audio capture only; it does not call stop or touch the encoders.
     */
    public void release() {
        if(mCameraWrapper != null) {
            mCameraWrapper.close();
        }
        if(mAudioCapture != null) {
            mAudioCapture.close();
        }
        Config.Log(this, "release end");
    }

    /**
     * Returns 0 before the first start; after stop it still reports the last task, because
     * mUploadTaskAll is not cleared.
     */
    public long getDuration() {
        return mUploadTaskAll == null ? 0 : mUploadTaskAll.getDuration();
    }

    public long getSize() {
        return mUploadTaskAll == null ? 0 : mUploadTaskAll.getSize();
    }

    /**
     * The camera controls below delegate to the wrapper and do nothing, or return false or 0, when
     * it is null.
     */
    public void SetCameraView(boolean ifPortrait, int height){
        if(mCameraWrapper != null){
        mCameraWrapper.SetCameraView(ifPortrait,height);
        }
    }
    public void getCameraCounts(){
        if(mCameraWrapper != null){
            mCameraWrapper.getCameraCounts();
        }
    }

    public boolean switchCamera(boolean ifPortrait, boolean isSpecial){
        if(mCameraWrapper == null){
            return false;
        }else{
            return mCameraWrapper.switchCamera(ifPortrait,isSpecial);

        }
    }

    public boolean isFlashAvailable(){
        if(mCameraWrapper == null){
            return false;
        }else{
            return mCameraWrapper.isFlashAvailable();
        }
    }

    public void switchFlash(){
        if(mCameraWrapper != null){
            mCameraWrapper.switchFlash();
        }
    }

    public void focusCamera(MotionEvent event){
        if(mCameraWrapper!=null) {
            mCameraWrapper.focusCamera(event);
        }
    }

    public void setZoomProgress(int progress){
        if(mCameraWrapper!=null){
        mCameraWrapper.setZoomProgress(progress);
        }
    }

    public int getZoomProgress(){
        return mCameraWrapper==null? 0 : mCameraWrapper.getZoomProgress();
    }

    /**
     * Takes effect on the next audio callback, so muting can change mid-session.
     */
    public void switchMute(){
        mbMute = !mbMute;
    }

    public void setBitmapCallbackSignal(){
        if(mCameraWrapper != null){
            mCameraWrapper.setBitmapCallbackSignal();
        }

    }

    /**
     * Unlike the camera controls above, this has no null check on the wrapper.
     */
    public void setVideoDataProc(CameraWrapper.IVideoDataProcess proc){
        mCameraWrapper.setVideoDataProc(proc);
    }

    public void setAudioDataProc(AudioCapture.IAudioDataProcess proc){
        mAudioCapture.setAudioDataProc(proc);
    }

    public interface IMediaEngineClosedCallback {
        public void OnRefreshProgress(long task_id, long total_time, long available_time);
        public void OnTaskFinished(long task_id);
    }

    public interface IMediaEngineCallback {
        public void tellSpeed(int downloadspeed);
        public void onPreviewBitmap(Bitmap bmp);
        public void OnReadyPlay(long context_id, long user_id);
    }

    /**
     * Runs on the camera's callback thread; frames are dropped unless encoding, and the full array
     * length is passed rather than the length argument.
     */
    private CameraWrapper.IFrameCallback mFrameCallback = new CameraWrapper.IFrameCallback() {
        @Override
        public void encodeVideoFrame(byte[] data, int length, long timestamp) {
            if(mbEncoding && data.length>0) {
                mMediaVideoEncoder.encodeFrame(data, data.length, timestamp);
            }
        }
    };


    /**
     * Forwards every preview bitmap; mIMediaEngineCallback must not be null.
     */
    private CameraWrapper.IBitmapCallback mBitmapCallback = new CameraWrapper.IBitmapCallback() {

        @Override
        public void onPreviewBitmap(Bitmap bmp) {
            mIMediaEngineCallback.onPreviewBitmap(bmp);
        }
    };


    /**
     * Pulls encoded video into buffers taken from the queue manager. A buffer is kept in mvf
     * across format, config and empty reads, so a new one is taken only after a frame has been
     * queued.
     */
    private class EngineVideoThread extends Thread {
        @Override
        public void run() {
            int flag = -1;
            MediaFrame mvf = null;
            mMediaFrameQueueManager.AddTrack(mQueVideoTrackId);
            do {
                flag = -1;
                if(!bVideoEnd) {
                    if(mvf == null) {
                        mvf = mMediaFrameQueueManager.getBuffer(mQueVideoTrackId);
                    }
                    flag = mMediaVideoEncoder.readFrame(mvf);
                }
                // -2: end of stream, -3: output format available, -4: codec config available, 0: frame read
                if(-2 == flag) {
                    bHaveVideoData = true;
                    mMediaFrameQueueManager.QueueFrame(mQueVideoTrackId, mvf);
                    mvf = null;
                    bVideoEnd = true;
                    mMediaFrameQueueManager.RemoveTrack(mQueVideoTrackId);
                } else if(-3 == flag) {
                    vFormat = mMediaVideoEncoder.getMediaFormat();
                } else if(-4 == flag) {
                    videoConfigBuf = mMediaVideoEncoder.getCodecConfigBuf();
                } else if(flag == 0) {
                    bHaveVideoData = true;
                    mMediaFrameQueueManager.QueueFrame(mQueVideoTrackId, mvf);
                    mvf = null;
                    // Fallback for when a frame arrives before any -3 report gave the output
                    // format.
                    if(vFormat == null) {
                        vFormat = mMediaVideoEncoder.getMediaFormat();
                    }
                }

            }while(!bVideoEnd || !bAudioEnd);
            Config.Log(this, "EngineThread run end");
        }
    }

    /**
     * Muting zeroes the caller's array in place before it is encoded.
     */
    private AudioCapture.IAudioCallback mAudioCaptureCallback = new AudioCapture.IAudioCallback() {
        @Override
        public void encodeAudioFrame(byte[] data, int length, long timestamp) {
            if(mbEncoding && length>0) {
                if(mbMute) {
                    Arrays.fill(data, (byte)0);
                }
                mMediaAudioEncoder.encodeFrame(data, length, timestamp);
            }
        }
    };

    /**
     * Mirrors the video thread for audio and also decides when the muxers start, so they start
     * only once this thread is running.
     */
    private class EngineAudioThread extends Thread {

        @Override
        public void run() {
            int flag = -1;
            MediaFrame maf = null;
            mMediaFrameQueueManager.AddTrack(mQueAudioTrackId);
            do {
                flag = -1;
                if(!bAudioEnd) {
                    if(maf == null) {
                        maf = mMediaFrameQueueManager.getBuffer(mQueAudioTrackId);
                    }
                    flag = mMediaAudioEncoder.readFrame(maf);
                }
                if(-2 == flag) {
                    bHaveAudioData = true;
                    mMediaFrameQueueManager.QueueFrame(mQueAudioTrackId, maf);
                    maf = null;
                    bAudioEnd = true;
                    mMediaFrameQueueManager.RemoveTrack(mQueAudioTrackId);
                } else if(-3 == flag) {
                    aFormat = mMediaAudioEncoder.getMediaFormat();
                } else if(-4 == flag) {
                    audioConfigBuf = mMediaAudioEncoder.getCodecConfigBuf();
                } else if(flag == 0) {
                    bHaveAudioData = true;
                    mMediaFrameQueueManager.QueueFrame(mQueAudioTrackId, maf);
                    maf = null;
                    if(aFormat == null) {
                        aFormat = mMediaAudioEncoder.getMediaFormat();
                    }
                }

                // Start the muxers once both tracks have format, config and data
                if(!mbMuxerStarted && vFormat!=null && aFormat!=null && videoConfigBuf!=null && audioConfigBuf!=null &&
                        bHaveVideoData && bHaveAudioData) {
                    // The main muxer gets video first and then audio; when the file muxer is used,
                    // its addTrack results are what the track id fields hold afterward.
                    mMuxVideoTrackId = mMuxer.addTrack(vFormat, videoConfigBuf);
                    mMuxAudioTrackId = mMuxer.addTrack(aFormat, audioConfigBuf);
                    mMuxer.start();
                    if(mbUseFileMuxer) {
                        mMuxVideoTrackId = mFileMuxer.addTrack(vFormat, videoConfigBuf);
                        mMuxAudioTrackId = mFileMuxer.addTrack(aFormat, audioConfigBuf);
                        mFileMuxer.start();
                    }
                    mbMuxerStarted = true;
                    // The queue manager is started only after the muxers start, so OnMuxFrameRead
                    // never writes before the tracks exist. Until every condition holds, each loop
                    // pass checks them again.
                    mMediaFrameQueueManager.Start();
                }
            }while(!bVideoEnd || !bAudioEnd);
            Config.Log(this, "EngineThread run end");
        }
    }

    /**
     * A frame whose id matches the video queue id goes to the video track id, and any other id
     * goes to the audio track id. Writes happen only after mbMuxerStarted, and the file muxer
     * receives a ByteBuffer wrapping the same array.
     */
    private MediaFrameQueueManager.IMediaFrameQueueManagerCallback mMediaFrameQueueManagerCallback = new MediaFrameQueueManager.IMediaFrameQueueManagerCallback() {
        @Override
        public void OnMuxFrameRead(int tkid, MediaFrame mf) {
            if(mbMuxerStarted) {
                mMuxer.writeSampleData((tkid==mQueVideoTrackId?mMuxVideoTrackId:mMuxAudioTrackId), mf.mBuffer, mf.mInfo);
                if(mbUseFileMuxer) {
                    ByteBuffer buf = ByteBuffer.wrap(mf.mBuffer);
                    mFileMuxer.writeSampleData((tkid==mQueVideoTrackId?mMuxVideoTrackId:mMuxAudioTrackId), buf, mf.mInfo);
                }
            }
        }
    };

    /**
     * OnFileReady is ignored; only OnDataReady drives uploads.
     */
    private MediaHlsMuxer.IMediaHlsMuxerCallback mMediaHlsMuxerCallback = new MediaHlsMuxer.IMediaHlsMuxerCallback() {
        @Override
        public void OnFileReady(String filepath) {
        }

        @Override
        public void OnDataReady(String filepath, int ftype, int offset, int size, int duration) {
            // ftype 2 goes to the main task and ftype 1 goes to the audio task only in extended
            // mode; any other ftype is ignored. An offset of -1 marks a final entry: the size
            // divided by 1000 is passed with the flag true, so 45000 becomes 45.
            if(ftype == 2) {
                if(offset == -1) {
                    mUploadTaskAll.AddUploadFile(filepath, ftype, 0, 0, true, size / 1000);
                }else {
                    mUploadTaskAll.AddUploadFile(filepath, ftype, offset, size, false, duration);
                }
            }
            if(ftype == 1 && mBextend) {
                if(offset == -1) {
                    mUploadTaskAudio.AddUploadFile(filepath, ftype, 0, 0, true, size / 1000);
                }else {
                    // Non-final audio entries pass 0 as their last argument instead of the
                    // duration.
                    mUploadTaskAudio.AddUploadFile(filepath, ftype, offset, size, false, 0);
                }
            }
        }
    };

    /**
     * Only the main upload task gets this callback in start. Progress and finish events go to the
     * closed-callback when it is set, speed is cast to int, and OnReadyPlayNoDelay is forwarded as
     * OnReadyPlay.
     */
    private IUploadCallBack mIUploadCallBack = new IUploadCallBack() {
        @Override
        public void OnRefreshProgress(long task_id, long total_time, long uploaded_time) {
            Log.e("UploadCallOnRefresh", task_id+"");
            if(iMediaEngineClosedCallback != null)
                iMediaEngineClosedCallback.OnRefreshProgress(task_id,total_time,uploaded_time);
        }

        @Override
        public void OnRefreshProgress(String liveurl, long total_time, long uploaded_time, long rid) {
            Log.e("UploadCallOnRefresh", liveurl+"");
        }

        @Override
        public void OnRefreshSpeed(long speed) {
            mIMediaEngineCallback.tellSpeed((int)speed);
        }

        @Override
        public void OnTaskStarted(long task_id) {
        }

        @Override
        public void OnTaskFinished(long task_id) {
            Log.e("UploadCallOnTaskFin", task_id+"");
            if(iMediaEngineClosedCallback != null)
                iMediaEngineClosedCallback.OnTaskFinished(task_id);
        }

        @Override
        public void OnTaskFinished(String liveurl, long rid) {
            Log.e("UploadCallOnTaskFin", liveurl+"");
            // The url form passes rid as the task id to the listener.
            if(iMediaEngineClosedCallback != null)
                iMediaEngineClosedCallback.OnTaskFinished(rid);
        }


        @Override
        public void OnTaskFailed(long task_id) {
        }

        @Override
        public void OnTaskFailed(String liveurl, long rid) {
        }

        // Only the no-delay variant below reaches the engine callback.
        @Override
        public void OnReadyPlay(long context_id, long user_id) {
        }

        @Override
        public void OnReadyPlayNoDelay(long context_id, long user_id) {
            mIMediaEngineCallback.OnReadyPlay(context_id, user_id);
        }
    };
}
