/*
 * Drives the watcher's side of a connection on the watch screen. The constructor inflates the stub
 * by orientation and wires the request and cancel prompts, whose buttons call into
 * WatcherActivity. acceptInteraction makes sure an InteractParticipant exists, opening the camera
 * and microphone through initInteractParticipant, then runs a countdown on the shared Handler.
 * When the countdown reaches zero, startPublish starts the participant and sends its live URL
 * through the activity. release undoes all of this, and it is the common end for a refused
 * permission, a hang-up by the performer and the watcher's own stop.
 */
package com.alvotro.viewcontrollers.watcher;

import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.av.media.InteractParticipant;
import com.alvotro.njs.top;
import com.alvotro.player.VPlayer;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.util.Callback;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.R;

/**
 * Interaction of a watcher with the performer: asking to connect, cancelling, and, once the
 * performer accepts, publishing the watcher's own camera (InteractParticipant) after a short
 * countdown in the preview window. The stub "watching_interaction_panel" is inflated by the
 * constructor.
 */
public class InteractionWatcherPanel {

    /** 开始互动前的倒计时 (秒) */
    private static final int PREVIEW_DEADLINE = 5;

    public WatcherActivity rootActivity;
    public Handler handler;
    public boolean isPortrait;
    /** 是否正在向主播推流 */
    public boolean isInteractionStart = false;
    public ViewStub stub;
    private InteractParticipant mInteractParticipant;
    /** 相机和麦克风是否已打开 */
    private boolean hasPermission = false;
    private View startInteractPanel;
    private View cancelInteractPanel;
    private View previewPanel;
    private SurfaceView cameraView;
    private TextView deadlineNum;
    /**
     * Seconds left in the preview countdown. It starts at PREVIEW_DEADLINE and is decremented only
     * by deadlineRunnable.
     */
    private int deadline;
    private View.OnClickListener interactionClickListener;

    /**
     * Runs once a second on handler. With PREVIEW_DEADLINE 5, startDeadline shows 5, the next four
     * runs show 4, 3, 2 and 1, and the fifth run reaches 0, hides the number and publishes, about
     * five seconds after the start.
     */
    private Runnable deadlineRunnable = new Runnable() {
        @Override
        public void run() {
            deadline--;
            if (deadline > 0) {
                deadlineNum.setText(String.valueOf(deadline));
                // Reposts itself. removeCallbacks in startDeadline and in release is what breaks
                // this chain.
                handler.postDelayed(this, 1000);
            } else {
                deadlineNum.setVisibility(View.GONE);
                startPublish();
            }
        }
    };

    public InteractionWatcherPanel(WatcherActivity activity, Handler handler, boolean isPortrait) {
        this.rootActivity = activity;
        this.handler = handler;
        this.isPortrait = isPortrait;
        // The stub is looked up in the activity, so the activity's content view must already be
        // set before construction.
        stub = (ViewStub) findViewById(R.id.watching_interaction_panel);
        // The layout has to be chosen before inflate, which follows.
        stub.setLayoutResource(isPortrait ? R.layout.watching_live_interaction_panel_potrait_layout
                : R.layout.watching_live_interaction_panel_lanscape_layout);
        stub.inflate();
        // After inflation the stub is no longer in the tree, so its children are found through the
        // activity's views.
        startInteractPanel = (View) findViewById(R.id.rl_start_interact_panel);
        cancelInteractPanel = (View) findViewById(R.id.rl_cancel_interact);
        previewPanel = (View) findViewById(R.id.rl_interaction_preview);
        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        deadlineNum = (TextView) findViewById(R.id.tv_preview_deadline_num);
        interactionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (v == null) {
                    return;
                }
                switch (v.getId()) {
                    // A tap on the prompt's own background only dismisses it, without asking to
                    // connect.
                    case R.id.rl_start_interact_panel:
                        startInteractPanel.setVisibility(View.GONE);
                        break;
                    case R.id.tv_start_interact_button:
                        startInteractPanel.setVisibility(View.GONE);
                        rootActivity.connectToInteraction();
                        // The toast says the request is waiting; a positive answer later arrives
                        // through acceptInteraction.
                        ToastUtil.ToastMessage(rootActivity, R.string.waitting_connect);
                        break;
                    case R.id.rl_cancel_interact:
                        cancelInteractPanel.setVisibility(View.GONE);
                        break;
                    case R.id.tv_stop_interact:
                        cancelInteractPanel.setVisibility(View.GONE);
                        // Stopping is left to the activity; this panel frees the participant only
                        // in release.
                        rootActivity.stopInteraction();
                        break;
                }
            }
        };
        startInteractPanel.setOnClickListener(interactionClickListener);
        cancelInteractPanel.setOnClickListener(interactionClickListener);
        ((View) findViewById(R.id.tv_start_interact_button)).setOnClickListener(interactionClickListener);
        ((View) findViewById(R.id.tv_stop_interact)).setOnClickListener(interactionClickListener);
    }

    public boolean hasInteractParticipant() {
        // The participant is assigned at once in initInteractParticipant, so this is true even
        // before the camera has reported that it opened.
        return mInteractParticipant != null;
    }

    /**
     * Opens the watcher's camera and microphone for a later interaction. The callback runs once
     * both are open; without permission a notice is shown and nothing is kept.
     *
     * @param url     直播播放地址，推流服务器由它得出
     * @param vPlayer 正在播放直播的播放器，用于回声消除
     */
    public void initInteractParticipant(String url, VPlayer vPlayer, final Callback callback) {
        // Cleared so that checkPermission fails until the new participant reports a successful
        // open.
        hasPermission = false;
        // Width and height swap with orientation: 360 by 640 in portrait, 640 by 360 in landscape.
        mInteractParticipant = new InteractParticipant(cameraView, isPortrait ? 360 : 640, isPortrait ? 640 : 360,
                vPlayer, url, rootActivity, isPortrait, top.getAecDelayToUse(),
                new InteractParticipant.InteractListener() {
                    @Override
                    public void Notify(int type, int what, int extra) {
                        // Any other event type counts as a failure. MSG_CAMERA_NO_PERMISSION picks
                        // the camera message, and every other type picks the second message.
                        if (type == InteractParticipant.InteractEventType.MSG_OPEN_SECCESSED) {
                            hasPermission = true;
                            if (callback != null) {
                                callback.onCallback(null);
                            }
                        } else {
                            ToastUtil.ToastMessage(rootActivity, type == InteractParticipant.InteractEventType.MSG_CAMERA_NO_PERMISSION
                                    ? R.string.camera_close_has_no_permission : R.string.video_clase_has_no_permission);
                            // On failure the callback never runs, so no countdown starts. release
                            // drops the participant, and a later accept opens a new one.
                            release();
                        }
                    }
                });
    }

    /**
     * The performer accepted: the preview window counts down and the watcher's stream is then
     * published and its address sent to the performer.
     */
    public void acceptInteraction(String url, VPlayer vPlayer) {
        // Reuses a participant opened earlier; otherwise it opens one now and starts the countdown
        // only after a successful open.
        if (mInteractParticipant == null) {
            initInteractParticipant(url, vPlayer, new Callback() {
                @Override
                public void onCallback(Object pValue) {
                    startDeadline();
                }
            });
        } else {
            // An existing participant starts the countdown right away, whether or not its open has
            // been reported yet.
            startDeadline();
        }
    }

    private void startDeadline() {
        startInteractPanel.setVisibility(View.GONE);
        cancelInteractPanel.setVisibility(View.GONE);
        previewPanel.setVisibility(View.VISIBLE);
        deadline = PREVIEW_DEADLINE;
        deadlineNum.setVisibility(View.VISIBLE);
        deadlineNum.setText(String.valueOf(deadline));
        // Removes any pending run, so a repeated accept restarts at 5 instead of running two
        // countdowns.
        handler.removeCallbacks(deadlineRunnable);
        handler.postDelayed(deadlineRunnable, 1000);
    }

    private void startPublish() {
        if (mInteractParticipant == null) {
            return;
        }
        mInteractParticipant.StartLive();
        // Stays true until release sets it back.
        isInteractionStart = true;
        // The address is read from the participant after StartLive.
        rootActivity.sendHasCreateInteraction(mInteractParticipant.getLiveUrl());
    }

    /** @return 相机和麦克风是否可用，不可用时提示 */
    public boolean checkPermission() {
        // hasPermission becomes true only on MSG_OPEN_SECCESSED from the current participant;
        // release and initInteractParticipant clear it.
        if (!hasPermission) {
            ToastUtil.ToastMessage(rootActivity, R.string.camera_close_has_no_permission);
        }
        return hasPermission;
    }

    public void showStartInteractionPanel() {
        cancelInteractPanel.setVisibility(View.GONE);
        startInteractPanel.setVisibility(View.VISIBLE);
    }

    public void showCancelInteractionPanel() {
        startInteractPanel.setVisibility(View.GONE);
        cancelInteractPanel.setVisibility(View.VISIBLE);
    }

    /** 主播断开了互动 */
    public void cancelInteractionFromMessage() {
        // The toast follows release, so the preview is already gone when it appears.
        disConnectInteractionSelf();
        ToastUtil.ToastMessage(rootActivity, R.string.interact_stoped);
    }

    /** 观众自己断开互动，停止推流 */
    public void disConnectInteractionSelf() {
        release();
    }

    public void switchCamer() {
        if (mInteractParticipant != null) {
            // Does nothing while no participant is open.
            mInteractParticipant.switchCamera(isPortrait, AlvotroApplication.isSpeciaCamera);
        }
    }

    /** Stops publishing and closes the camera; a later interaction opens them again. */
    public void release() {
        // The pending countdown is cancelled first, so startPublish cannot run after release.
        handler.removeCallbacks(deadlineRunnable);
        // Only the preview is hidden; the request and cancel prompts keep their visibility.
        previewPanel.setVisibility(View.GONE);
        isInteractionStart = false;
        hasPermission = false;
        if (mInteractParticipant != null) {
            mInteractParticipant.release();
            // Set to null so that hasInteractParticipant turns false, and a second release only
            // hides the preview again.
            mInteractParticipant = null;
        }
    }

    public Object findViewById(int id) {
        // Returns null when there is no activity, but the constructor casts and uses the results
        // directly, so it needs a non-null activity.
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }
}
