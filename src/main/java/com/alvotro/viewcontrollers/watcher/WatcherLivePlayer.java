/*
 * Drives one VPlayer for the watch screen from three sources: the surface holder callbacks, the
 * activity's onResume, onPause and onDestroy, and the player's own Notify messages. Playback needs
 * both a player and a live surface, so startPlay runs from surfaceCreated and returns early while
 * the url or holder is missing. The flags isPlay and isExit decide whether stopping can free the
 * player at once or must wait for VP_MSG_PLAY_END.
 */
package com.alvotro.viewcontrollers.watcher;

import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvotro.av.utils.Config;
import com.alvotro.player.VPlayer;
import com.alvotro.player.VPlayerListener;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

/**
 * Plays the live stream of the watch screen through VPlayer into the layout's SurfaceView
 * (R.id.sv_player). Playback starts once both the player and the surface exist, like
 * AlvotroPlayerView; the player's state goes to the activity (ready, load error, end of the live).
 */
public class WatcherLivePlayer {

    /**
     * Null whenever no player exists; only newPlayer sets it and only freePlayer clears it, so
     * every use is null-checked.
     */
    public VPlayer mVPlayer;
    public WatcherActivity rootActivity;
    public String url;
    public Handler handler;
    /** 0 横屏 1 竖屏 */
    public int screenMode;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    /**
     * Set by startPlay after Prepare and cleared on VP_MSG_PLAY_END or onDestroy; it tells
     * stopPlayer whether a stop has to wait for the end message.
     */
    private boolean isPlay = false;
    /** 播放中停止时，等播放结束的消息再释放播放器 */
    private boolean isExit = false;

    public WatcherLivePlayer(WatcherActivity activity, String url, Handler handler, int screenMode) {
        this.rootActivity = activity;
        this.url = url;
        this.handler = handler;
        this.screenMode = screenMode;
        mSurfaceView = activity.findViewById(R.id.sv_player);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                startPlay();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (holder != null && mVPlayer != null) {
                    // A resized or recreated surface is handed to the current player; with no
                    // player yet, startPlay attaches it later.
                    mVPlayer.SetVideoSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing mHolder first makes any later startPlay return early until a new
                // surface arrives.
                mHolder = null;
                stopPlayer();
            }
        });
        newPlayer();
    }

    private void newPlayer() {
        // Returning on an existing player lets the constructor, onResume and startPlay all call
        // this without making a second one.
        if (mVPlayer != null) {
            return;
        }
        String app_sd_dir = Environment.getExternalStorageDirectory().toString() + "/alvotro";
        mVPlayer = new VPlayer(app_sd_dir, 0);
        // Final copy naming the player this listener belongs to, compared in the PLAY_END runnable
        // below.
        final VPlayer player = mVPlayer;
        mVPlayer.SetListener(new VPlayerListener() {
            @Override
            public void Notify(final int msg, int ext1, int ext2) {
                Config.Log(this, "watch live VPlayer notify msg = " + msg);
                switch (msg) {
                    case VPlayer.VP_MSG_LOADING_END:
                        if (mVPlayer != null) {
                            // Prepare only loads; playback begins here once loading reports
                            // success.
                            mVPlayer.Play();
                        }
                        break;
                    case VPlayer.VP_MSG_PLAY_STARTED:
                        // Posted through handler so playerIsReady runs on the handler's thread
                        // instead of inside Notify.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rootActivity.playerIsReady();
                            }
                        });
                        break;
                    case VPlayer.VP_MSG_LOADING_FAILED:
                    case VPlayer.VP_MSG_PLAY_FAILED:
                        rootActivity.loadError();
                        break;
                    case VPlayer.VP_MSG_PLAY_END:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing to do for a player already freed (onDestroy) or replaced.
                                if (mVPlayer != player) {
                                    return;
                                }
                                isPlay = false;
                                // isExit means stopPlayer asked for this end, so the player is
                                // freed now instead of reporting the live as over.
                                if (isExit) {
                                    isExit = false;
                                    freePlayer();
                                } else {
                                    // 直播结束
                                    rootActivity.stopMessageFromPlayer();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Needs the player and the surface; whichever comes second starts playback. A portrait live
     * is prepared with a 90 degree rotation.
     */
    private void startPlay() {
        if (url == null || mHolder == null) {
            return;
        }
        // A stop still waiting for its end message is abandoned: that player is freed, a new one
        // is built, and its pending PLAY_END runnable then fails the identity check and does
        // nothing.
        if (isExit) {
            isExit = false;
            freePlayer();
        }
        newPlayer();
        mVPlayer.SetVideoSurface(mHolder.getSurface());
        // screenMode 1 prepares with rotation 90, any other value with 0.
        mVPlayer.Prepare(url, 0, true, screenMode == 1 ? 90 : 0);
        isPlay = true;
        rootActivity.forceDisMissLoading();
    }

    /**
     * A playing player is stopped and freed when it reports the end; an idle one is freed at once.
     */
    private void stopPlayer() {
        if (mVPlayer == null) {
            return;
        }
        if (isPlay) {
            // Freeing is left to the VP_MSG_PLAY_END runnable, which sees isExit and calls
            // freePlayer.
            isExit = true;
            mVPlayer.Stop();
        } else {
            freePlayer();
        }
    }

    private void freePlayer() {
        if (mVPlayer != null) {
            mVPlayer.Free();
            mVPlayer = null;
        }
    }

    /** The surface comes back after a pause; surfaceCreated then starts playback again. */
    public void onResume() {
        newPlayer();
    }

    public void onPause() {
        stopPlayer();
    }

    /** The player is freed at once: no end message is waited for once the screen is gone. */
    public void onDestroy() {
        // Stop is skipped when nothing plays or stopPlayer already issued one; afterwards any end
        // message already posted is ignored by the identity check.
        if (mVPlayer != null && isPlay && !isExit) {
            mVPlayer.Stop();
        }
        isPlay = false;
        isExit = false;
        freePlayer();
    }
}
