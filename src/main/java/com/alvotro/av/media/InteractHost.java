package com.alvotro.av.media;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.view.SurfaceView;

import com.alvotro.av.utils.Config;
import com.alvotro.avmuxer.FFSwsScale;
import com.alvotro.ffmediainfo.PlayerBufferX;
import com.alvotro.player.VPlayer;
import com.alvotro.player.VPlayerListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InteractHost implements CameraWrapper.IVideoDataProcess,
            AudioCapture.IAudioDataProcess {
    public class InteractEventType {
        public static final int MSG_PLAY_FAILED = 0;
        public static final int MSG_PLAY_DATA_READY = 1;
    };
    public interface InteractListener {
        void Notify(int type, int what, int extra);
    }

    public class PlayerObj {
        public VPlayer mPlayer;             // VPlayer instance
        public Rect mRect;                  // Rectangle of stream on window
        public boolean mDataBegin;          // Have got the first frame data?
        public PlayerObj(VPlayer player, Rect rect){
            mPlayer = player;
            mRect = rect;
            mDataBegin = false;
        }
    };

    private MediaEngine mMediaEngine = null;

    private Map mHandleMap = Collections.synchronizedMap(new HashMap());
    private AudioProcHelper mAudioProc = null;
    private InteractListener mInteractListener = null;
    private boolean mbPortrait = false;

    private int mSwappedHandle = 0;

    private ByteBuffer mScaleSrcBuf = null;
    private ByteBuffer mScaleDstBuf = null;
    private byte[] mScaledBuf = null;

    /**
     * Constructor, InteractHost is used for co-anchor by host.
     */
    public InteractHost(MediaEngine engine, Context ctx, boolean ifPortrait){
        mMediaEngine = engine;

        // Audio process
        mAudioProc = new AudioProcHelper(mMediaEngine.getAudioSampleRate(), ctx, true, -1);
        mMediaEngine.setAudioDataProc(this);
        // Bind video data processor
        mMediaEngine.setVideoDataProc(this);

        mbPortrait = ifPortrait;
    }

    public void release(){
        // Unbind audio&video processor
        mMediaEngine.setAudioDataProc(null);
        mMediaEngine.setVideoDataProc(null);
        // Release recources
        mAudioProc.release();
        StopAll();
    }

    /**
     * Start a co-anchor's stream
     * @param url Stream URL
     * @param rect Rectangle of the stream
     * @param view SurfaceView of co-anchor
     */
    public int  PlayStream(String url, Rect rect, SurfaceView view) {
        // The video size of co-anchor stream
        // is determined by the Rect configed.
        int nPlayerBufferXHandle = PlayerBufferX.CreateSwsNv21(
                mMediaEngine.getVideoWidth(),
                mMediaEngine.getVideoHeight(),
                rect.width(),
                rect.height());

        VPlayer vplayer = openPlayer(url, view, nPlayerBufferXHandle);
        // Save player info
        mHandleMap.put(nPlayerBufferXHandle, new PlayerObj(vplayer, rect));
        // Add audio to mixer
        mAudioProc.addPlayerBufferX(nPlayerBufferXHandle);
        return nPlayerBufferXHandle;
    }

    /**
     * Move stream to another rectangle
     * @param handle Handle of stream instance
     * @param new_rect New rectangle of the stream
     */
    public void MoveStream(int handle, Rect new_rect){
        // Unknown handles are ignored.
        if (mHandleMap.containsKey(handle)){
            PlayerObj obj = (PlayerObj)mHandleMap.get(handle);
            obj.mRect = new_rect;
            mHandleMap.put(handle, obj);

            // The swapped stream keeps its full frame size until it is swapped back.
            if (handle != mSwappedHandle)
                PlayerBufferX.SetOutputVideoSize(handle, new_rect.width(), new_rect.height());
        }
    }

    /**
     * Stop a stream
     * @param handle Handle of stream instance
     */
    public void StopStream(int handle){
        if (mHandleMap.containsKey(handle)) {
            PlayerObj obj = (PlayerObj)mHandleMap.get(handle);
            stopPlayer(obj.mPlayer);
            // The stream is removed from the map before its buffer is released, so the video
            // callback no longer looks it up.
            mHandleMap.remove(handle);
            mAudioProc.delPlayerBufferX(handle);
            PlayerBufferX.Release(handle);
        }
    }

    /**
     * Stop all streams
     */
    public void StopAll(){
        // Iterating a synchronized map's key set is not itself locked, so streams must not be
        // added or removed from another thread during this loop.
        for(Object key : mHandleMap.keySet()){
            Object value = mHandleMap.get(key);
            int handle = (Integer)key;
            PlayerObj obj = (PlayerObj)value;

            stopPlayer(obj.mPlayer);
            mAudioProc.delPlayerBufferX(handle);
            PlayerBufferX.Release(handle);
        }
        mHandleMap.clear();
    }

    /**
     * Toggle noise suppression in the audio process helper.
     */
    public void switchNS() {
        mAudioProc.switchNS();
    }

    /**
     * Swap stream pictures with local. Means replace video frame
     *  buffer with a co-anchor's.
     * @param handle Handle of stream instance
     */
    public void SwapStream(int handle) {
        // Calling this with the handle already swapped undoes the swap. A handle of 0 means
        // nothing is swapped.
        if (mSwappedHandle == handle){
            // The requested stream has been on screen. Just swap its output size back.
            mSwappedHandle = 0;
            if (mHandleMap.containsKey(handle)){
                PlayerObj obj = (PlayerObj)mHandleMap.get(handle);
                PlayerBufferX.SetOutputVideoSize(handle, obj.mRect.width(), obj.mRect.height());
            }
        }else{
            if (mHandleMap.containsKey(handle)) {
                // Only one stream is swapped at a time, so the previous one gets its rectangle
                // size back first.
                if (mHandleMap.containsKey(mSwappedHandle)){
                    PlayerObj obj = (PlayerObj)mHandleMap.get(mSwappedHandle);
                    PlayerBufferX.SetOutputVideoSize(mSwappedHandle, obj.mRect.width(), obj.mRect.height());
                }
                mSwappedHandle = handle;
                PlayerBufferX.SetOutputVideoSize(handle, mMediaEngine.getVideoWidth(), mMediaEngine.getVideoHeight());
            }
        }
    }

    public void SetListener(InteractListener listener){
        mInteractListener = listener;
    }

    @Override
    public byte[] processAudioData(byte[] data, int length, AudioCapture.AudioDataInfo audioInfo) {
        return mAudioProc.process(data, length);
    }

    @Override
    public byte[] processVideoData(byte[] data, int length, CameraWrapper.VideoDataInfo videoInfo) {
        if (0!= mSwappedHandle && mHandleMap.containsKey(mSwappedHandle)){
            PlayerObj obj = (PlayerObj)mHandleMap.get(mSwappedHandle);
            byte[] playerBuffer = PlayerBufferX.GetVideoBuffer(mSwappedHandle);
            if (null != playerBuffer && playerBuffer.length > 0) {
                int scaleWidth = PlayerBufferX.GetOutputVideoWidth(mSwappedHandle);
                int scaleHeight = PlayerBufferX.GetOutputVideoHeight(mSwappedHandle);
                // Here we just assume that the video format is nv21
                // Validate the stream data with home video config
                if(scaleWidth*scaleHeight*3 == playerBuffer.length*2
                        && scaleWidth == videoInfo.mWidth
                        && scaleHeight == videoInfo.mHeight) {
                    // The camera frame is shrunk into the stream's rectangle and drawn onto the
                    // stream picture, which is returned as the new frame.
                    data = swapNv21PictureWithHome(data, playerBuffer, scaleWidth, scaleHeight, obj.mRect);
                }
            }
        }

        // Blend the streams into host
        synchronized (mHandleMap) {
        for(Object key : mHandleMap.keySet()){
            int handle = (Integer)key;
            // The swapped stream fills the whole frame, so it is not drawn again as a small
            // picture.
            if ( handle == mSwappedHandle) continue;    // Swapped stream has blended already

            Object value = mHandleMap.get(key);
            PlayerObj obj = (PlayerObj)value;

            // Handle 0 is skipped
            if (0 == handle) continue;

            byte[] playerBuffer = PlayerBufferX.GetVideoBuffer(handle);
            if (null != playerBuffer && playerBuffer.length > 0) {
                // MSG_PLAY_DATA_READY is sent once per stream, on the first non-empty buffer it
                // delivers.
                if (!obj.mDataBegin) {
                    obj.mDataBegin = true;
                    // Update map status
                    if (null != mInteractListener){
                        mInteractListener.Notify(InteractEventType.MSG_PLAY_DATA_READY, handle, 0);
                    }
                    mHandleMap.put(handle, obj);
                }
                int scaleWidth = PlayerBufferX.GetOutputVideoWidth(handle);
                int scaleHeight = PlayerBufferX.GetOutputVideoHeight(handle);
                // Here we just assume that the video format is nv21
                // Validate the stream data format with configed video config
                if(scaleWidth*scaleHeight*3 == playerBuffer.length*2) {
                    blendNv21Pictures(data, videoInfo.mWidth, videoInfo.mHeight, playerBuffer,
                            scaleWidth, scaleHeight, obj.mRect.left, obj.mRect.top);
                }
            }
        }
        }
        return data;
    }

    // Open player
    private VPlayer openPlayer(String url, SurfaceView svPlayer, final int handle){
        final VPlayer vPlayer = new VPlayer(
                Environment.getExternalStorageDirectory().toString()+"/alvotro",
                0);

        // Set listener for player notification.
        vPlayer.SetListener(new VPlayerListener() {
            @Override
            public void Notify(int msg, int ext1, int ext2) {
                Config.Log(this, "Interact VPlayer notify msg = " + msg);
                switch(msg)
                {
                    // When prepare completes, playback starts right away.
                    case VPlayer.VP_MSG_LOADING_END:
                        if (vPlayer != null) {
                            vPlayer.Play();
                        }
                        break;
                    case VPlayer.VP_MSG_PLAY_FAILED:
                        // TODO: open failed. tips to user
                        if (null != mInteractListener){
                            mInteractListener.Notify(InteractEventType.MSG_PLAY_FAILED, handle, 0);
                        }
                        break;
                    case VPlayer.VP_MSG_PLAY_END:
                        Config.Log(this, "Interact VPlayer notify VP_MSG_PLAY_END");
                        break;
                    default:
                        break;
                }
            }
        });

        vPlayer.SetVideoSurface(svPlayer.getHolder().getSurface());
        // The playerBuffer will provide raw player audio&video data.
        vPlayer.SetPlayerBuffer(handle);
        // A rotation of 90 is passed in portrait mode.
        vPlayer.Prepare(url, 0, true, mbPortrait?90:0);

        return vPlayer;
    }

    private void stopPlayer(VPlayer vPlayer) {
        if (vPlayer != null) {
            vPlayer.Stop();
            vPlayer.Free();
        }
    }

    /**
     * Blend a front nv21 picture to back.
     */
    private static void blendNv21Pictures(byte[] back, int W, int H, byte[] front, int w, int h, int X, int Y) {
        // A blend origin outside the back frame draws nothing; a front picture running past the
        // right or bottom edge is clipped to real_w by real_h.
        if (X < 0 || X >= W || Y < 0 || Y >= H) return;

        int real_h = Math.min(h, H - Y);
        int real_w = Math.min(w, W - X);
        for (int j = 0; j < real_h; j++) // Y
            for (int i = 0; i < real_w; i++) // X
                back[(j + Y) * W + i + X] = front[j * w + i];

        // NV21 chroma is interleaved V/U pairs at half resolution after the W*H luma plane, so
        // each chroma row is W bytes wide and each pair takes two bytes at column X/2*2. Example:
        // W=640, H=480, X=100, Y=40 starts chroma writing at 307200 + 20*640 + 100.
        for (int j = 0; j < real_h / 2; j++)    // Y
            for (int i = 0; i < real_w / 2; i++){   // X
                back[W * H + (Y / 2 + j) * W + (X / 2 + i) * 2] = front[w * h + j * w + i * 2];
                back[W * H + (Y / 2 + j) * W + (X / 2 + i) * 2 + 1] = front[w * h + j * w + i * 2 + 1];
            }
    }

    // Scale stream to host resolution before blend.
    private byte[] swapNv21PictureWithHome(byte[] home, byte[] pic, int width, int height, Rect rect){
        int srcWidth = width;
        int srcHeight = height;
        int dstWidth = rect.width();
        int dstHeight = rect.height();

        // The source buffer is allocated once at the first frame size and never grown, so the
        // camera size must stay the same for the life of this object.
        if (null == mScaleSrcBuf){
            mScaleSrcBuf = ByteBuffer.allocateDirect(srcWidth*srcHeight*3/2);
        }
        // The destination and byte copies grow only when a larger rectangle needs more room and
        // are reused otherwise, so frames do not allocate.
        if (null == mScaleDstBuf || mScaleDstBuf.capacity()<dstWidth*dstHeight*3/2){
            mScaleDstBuf = ByteBuffer.allocateDirect(dstWidth*dstHeight*3/2);
        }

        ((Buffer) mScaleSrcBuf).clear();
        mScaleSrcBuf.put(home);
        FFSwsScale.FfmpegSwsScaleHQ(
                21,
                21,
                mScaleSrcBuf,
                srcWidth,
                srcHeight,
                srcHeight,
                srcWidth,
                mScaleDstBuf,
                dstWidth,
                dstHeight
        );

        // The copy takes the whole destination capacity. When the rectangle shrank, bytes past
        // dstWidth*dstHeight*3/2 are stale and the blend does not read them.
        if (null == mScaledBuf || mScaledBuf.length < mScaleDstBuf.capacity()){
            mScaledBuf = new byte[mScaleDstBuf.capacity()];
        }
        ((Buffer) mScaleDstBuf).clear();
        mScaleDstBuf.get(mScaledBuf);

        blendNv21Pictures(pic, srcWidth, srcHeight, mScaledBuf, dstWidth, dstHeight, rect.left, rect.top);
        return pic;
    }
};
