/*
 * Publishes the local camera and microphone through a MediaEngine while mixing in audio from an
 * existing VPlayer. The constructor first derives the upload server, UUID and live URL, then
 * builds the engine and initializes it with a HandlerSurface. When the engine reports a successful
 * open, the handler creates the AudioProcHelper, binds this object as the audio processor and
 * notifies the listener. StartLive expects that open-success message to have arrived, because it
 * registers the player's buffer with mAudioProc when a player is set. release undoes the buffer
 * and processor bindings and then stops the engine.
 */
package com.alvotro.av.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.alvotro.ffmediainfo.PlayerBufferX;
import com.alvotro.player.VPlayer;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 *   InteractParticipant class is used for interaction with co-anchor.
 */

public class InteractParticipant implements AudioCapture.IAudioDataProcess {
    /**
     * Message code passed to mMediaEngine.init and matched in HandlerSurface; the open result
     * itself arrives in the message's arg1.
     */
    private static final int MSG_SURFACE_CREATED = 7018;
    /**
     * Codes sent as the type argument of InteractListener.Notify; every call here passes 0 for
     * what and extra.
     */
    public class InteractEventType {
        public static final int MSG_OPEN_SECCESSED = 0;
        public static final int MSG_CAMERA_NO_PERMISSION = 1;
        public static final int MSG_AUDIO_NO_PERMISSION = 2;
    }

    public interface InteractListener {
        void Notify(int type, int what, int extra);
    }

    private MediaEngine mMediaEngine = null;
    HandlerSurface mHandlerSurface;

    /**
     * 0 means no buffer is attached; release detaches and frees it only when nonzero.
     */
    private int mPlayerBufferXHandle = 0;
    private VPlayer mVPlayer = null;
    /**
     * Default server, replaced by initLiveUrl when the given URL parses and kept unchanged if
     * parsing throws.
     */
    private String mUploadServer = "http://stm02.upload-test.example:8008/";
    public final String STM_UPLOAD_URL = "upload";
    /**
     * Set by initLiveUrl; passed to MediaEngine and also used as a path segment of mLiveUrl.
     */
    private String mUploadUuid = null;
    private String mLiveUrl = null;

    private AudioProcHelper mAudioProc = null;
    private Context mCtx = null;
    private SurfaceView mSView = null;

    private InteractListener mInteractListener=null;
    /**
     * Handed to AudioProcHelper when the handler creates it.
     */
    private int mSuggestDelay = -1;

    /**
     * Constructor, InteractParticipant is used by the co-anchor participant.
     */
    public InteractParticipant(SurfaceView view, int w, int h,
                               VPlayer player, String url, Context ctx,
                               boolean ifPortrait, int suggestDelay,
                               InteractListener listener) {
        mHandlerSurface = new HandlerSurface(this);
        mVPlayer = player;
        mSView = view;
        mCtx = ctx;
        mSuggestDelay = suggestDelay;
        mInteractListener = listener;

        String mUploadTitle = "*#HD#*";
        // Must run before the MediaEngine is built, because the engine takes the mUploadServer and
        // mUploadUuid that this sets.
        initLiveUrl(url);
        mMediaEngine = new MediaEngine(view, w, h, 25, 512000, 64 * 1000,
                mUploadServer, STM_UPLOAD_URL, mUploadUuid, mUploadTitle, false,
                mIMediaEngineCallback, false, 0, 0);
        mMediaEngine.setLiveHost(false);
        // The open result comes back later through mHandlerSurface, so mAudioProc stays null until
        // that message is handled.
        mMediaEngine.init(mHandlerSurface, MSG_SURFACE_CREATED);
        mMediaEngine.SetCameraView(ifPortrait, mSView.getHeight());
    }

    public void switchCamera(boolean ifPortrait, boolean isSpecial) {
        mMediaEngine.switchCamera(ifPortrait, isSpecial);
    }

    public void SwitchMute() {
        mMediaEngine.switchMute();
    }

    public void release() {
        if (mMediaEngine != null) {
            if (mPlayerBufferXHandle != 0){
                // Detach the player before releasing the buffer so it no longer writes into the
                // freed handle.
                mVPlayer.SetPlayerBuffer(0);
                PlayerBufferX.Release(mPlayerBufferXHandle);
                mPlayerBufferXHandle = 0;
            }

            // Unbind before releasing; mAudioProc is null if the open-success message never
            // arrived.
            mMediaEngine.setAudioDataProc(null);
            if (null != mAudioProc){
                mAudioProc.release();
            }
            mMediaEngine.stop();
            mMediaEngine.release();
            // A null engine marks this object as released, so a repeated release or a later
            // StartLive does nothing.
            mMediaEngine = null;
        }
    }

    public void StartLive() {
        if (mMediaEngine != null) {
            if (mVPlayer != null) {
                // The buffer is created with zero sizes; the player writes its raw data into it,
                // and the audio helper adds it to the mix.
                mPlayerBufferXHandle = PlayerBufferX.Create(0, 0);
                mVPlayer.SetPlayerBuffer(mPlayerBufferXHandle);
                mAudioProc.addPlayerBufferX(mPlayerBufferXHandle);
            }

            mMediaEngine.start();
        }
    }

    public String getLiveUrl() {
        return mLiveUrl;
    }

    @Override
    public byte[] processAudioData(byte[] data, int length, AudioCapture.AudioDataInfo audioInfo) {
        // mAudioProc is created just before this object is bound as the processor, so the engine
        // only calls here once it exists.
        return mAudioProc.process(data, length);
    }

    public void SetListener(InteractListener listener){
        mInteractListener = listener;
    }

    private MediaEngine.IMediaEngineCallback mIMediaEngineCallback = new MediaEngine.IMediaEngineCallback() {
        public void tellSpeed(int speed) { }

        public void onPreviewBitmap(Bitmap cover){
            //Todo: update live video cover
        }

        public void OnReadyPlay(long context_id, long user_id) { }
    };

    /**
     * Holds only a weak reference, so pending messages do not keep the participant alive; messages
     * are dropped once it is collected.
     */
    static class HandlerSurface extends Handler {
        WeakReference<InteractParticipant> mActivityReference;

        HandlerSurface(InteractParticipant v){
            mActivityReference = new WeakReference<InteractParticipant>(v);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            InteractParticipant ip = mActivityReference.get();
            if (null != ip) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SURFACE_CREATED:
                        // arg1 carries the MediaEngine result code; values other than the three
                        // checked are ignored.
                        if (msg.arg1 == MediaEngine.MSG_OPEN_SECCESSED) {
                            // Audio Proc
                            ip.mAudioProc = new AudioProcHelper(ip.mMediaEngine.getAudioSampleRate(), ip.mCtx, false, ip.mSuggestDelay);
                            ip.mMediaEngine.setAudioDataProc(ip);

                            if (null != ip.mInteractListener){
                                ip.mInteractListener.Notify(InteractEventType.MSG_OPEN_SECCESSED, 0, 0);
                            }
                        } else if (msg.arg1 == MediaEngine.MSG_CAMERA_NO_PERMISSION) {
                            if (null != ip.mInteractListener){
                                ip.mInteractListener.Notify(InteractEventType.MSG_CAMERA_NO_PERMISSION, 0, 0);
                            }
                        } else if (msg.arg1 == MediaEngine.MSG_AUDIO_NO_PERMISSION){
                            if (null != ip.mInteractListener){
                                ip.mInteractListener.Notify(InteractEventType.MSG_AUDIO_NO_PERMISSION, 0, 0);
                            }
                        }
                        break;
                }
            }
        }
    };

    private void initLiveUrl(String hostUrl) {
        // Analyse server host
        try {
            URL aURL = new URL(hostUrl);
            String strHost = aURL.getHost();
            // A host starting with "cdn." loses those four characters, so "cdn.x.y" becomes "x.y";
            // path and query are dropped, and the port is kept only when it was given explicitly.
            if (strHost.startsWith("cdn.")) {
                strHost = strHost.substring(4);
            }
            int port = aURL.getPort();
            mUploadServer = aURL.getProtocol() + "://" + strHost + (port != -1 ? ":" + port : "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Each instance gets a new random UUID, so each participant gets a distinct live URL.
        UUID uuid = UUID.randomUUID();
        mUploadUuid = uuid.toString();
        // todo: 增加直播标题
        mLiveUrl = mUploadServer + "/upl/" + mUploadUuid + "/"+ "live.m3u8?v=2.0";
    }
}
