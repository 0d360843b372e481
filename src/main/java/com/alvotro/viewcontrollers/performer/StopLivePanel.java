/*
 * End-of-live UI for PerformerLiveActivity. init inflates the stop layout into "stop_live_vs" and
 * wires the confirm dialog and the end page to one listener. Confirming calls stopLiveFromDialog
 * on the activity. showReviewPage then shows the counts with the replay button disabled.
 * updateUploadInfoAndEndClickAction enables the button through a delayed runnable on the
 * activity's mHandler, which clearDelay… cancels.
 */
package com.alvotro.viewcontrollers.performer;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.vcloud.R;

/**
 * Stop panel of the performer: the "stop this live?" question and, after the stop, the end page
 * with the watcher and like counts, the upload state, and the way to the replay. The stub
 * "stop_live_vs" is inflated once, by init(); showDialog runs init itself.
 */
public class StopLivePanel {

    /** 上传完成到可以回看之间的延时 */
    private static final int REVIEW_ENABLE_DELAY = 1000;

    public PerformerLiveActivity rootActivity;
    public ViewStub stopLiveStub;
    private View stopDialog;
    private TextView cancelStopLive;
    private TextView submitStopLive;
    private View endPanel;
    private TextView watcherNumTv;
    private TextView likesNumTv;
    private TextView uploadingTv;
    private TextView goBack;
    private TextView goReviewLive;
    private View.OnClickListener stopClickListener;

    /**
     * Runs on mHandler after REVIEW_ENABLE_DELAY. It reverses what showReviewPage set: the upload
     * text, the clickability and the button background.
     */
    private Runnable updateUploadInfoRunnable = new Runnable() {
        @Override
        public void run() {
            uploadingTv.setText(R.string.live_upload_end);
            goReviewLive.setClickable(true);
            goReviewLive.setBackgroundResource(R.drawable.can_submit_circle);
        }
    };

    public StopLivePanel(PerformerLiveActivity activity) {
        this.rootActivity = activity;
    }

    public void init() {
        // A stub inflates only once, so a second init returns here.
        if (stopLiveStub != null) {
            return;
        }
        stopLiveStub = (ViewStub) findViewById(R.id.stop_live_vs);
        // The static ifPortrait is read only on the first init. Later rotations keep this layout.
        stopLiveStub.setLayoutResource(PerformerLiveActivity.ifPortrait ? R.layout.stop_live_panel_portrait_layout
                : R.layout.stop_live_panel_lanscape_layout);
        stopLiveStub.inflate();
        // Views are looked up through the activity, not the inflated root, so these ids must be
        // unique in the activity's layout.
        stopDialog = (View) findViewById(R.id.ll_stop_dialog_bg);
        cancelStopLive = (TextView) findViewById(R.id.cancel_stop_live_tv);
        submitStopLive = (TextView) findViewById(R.id.submit_stop_live_tv);
        endPanel = (View) findViewById(R.id.rl_stop_end_panel);
        watcherNumTv = (TextView) findViewById(R.id.tv_live_end_watcher_num);
        likesNumTv = (TextView) findViewById(R.id.tv_live_end_likes_num);
        uploadingTv = (TextView) findViewById(R.id.tv_uploading);
        goBack = (TextView) findViewById(R.id.tv_go_back);
        goReviewLive = (TextView) findViewById(R.id.tv_go_review_live);
        stopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (v == null) {
                    return;
                }
                switch (v.getId()) {
                    // A tap on the dimmed background counts as cancel.
                    case R.id.ll_stop_dialog_bg:
                    case R.id.cancel_stop_live_tv:
                        dismissDialog();
                        break;
                    case R.id.submit_stop_live_tv:
                        // The dialog closes before stopping, so it does not stay over the end
                        // page.
                        dismissDialog();
                        rootActivity.stopLiveFromDialog();
                        break;
                    case R.id.tv_go_back:
                        rootActivity.finish();
                        break;
                    case R.id.tv_go_review_live:
                        rootActivity.gotoReviewLive();
                        break;
                }
            }
        };
        stopDialog.setOnClickListener(stopClickListener);
        cancelStopLive.setOnClickListener(stopClickListener);
        submitStopLive.setOnClickListener(stopClickListener);
        goBack.setOnClickListener(stopClickListener);
        goReviewLive.setOnClickListener(stopClickListener);
        // The end page covers the camera; its own clicks must not reach the panels below.
        endPanel.setClickable(true);
    }

    /** 显示是否结束直播的对话框 */
    public void showDialog() {
        // Lets the dialog open without an earlier explicit init.
        init();
        stopDialog.setVisibility(View.VISIBLE);
    }

    public void dismissDialog() {
        // Null before init, so this is safe to call at any time.
        if (stopDialog != null) {
            stopDialog.setVisibility(View.GONE);
        }
    }

    public boolean hasShowedDialog() {
        return stopDialog != null && stopDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the end page. The replay can be opened once the rest of the live has been uploaded
     * (updateUploadInfoAndEndClickAction).
     *
     * @param sendStopMessage true when the recording has already stopped, so the stop message can
     *                        carry the size of the live; otherwise the activity sends it later
     * @param isNoNetLive     the live ran without network: there is no replay to open yet
     */
    public void showReviewPage(int watchers, int likes, boolean sendStopMessage, boolean isNoNetLive) {
        // dismissDialog runs in case the end page comes while the question is still open.
        init();
        dismissDialog();
        endPanel.setVisibility(View.VISIBLE);
        watcherNumTv.setText(LiveBiz.getIns().getWatcherNumContent(rootActivity, watchers));
        likesNumTv.setText(LiveBiz.getIns().getLikesNumContent(rootActivity, likes));
        uploadingTv.setText(R.string.live_uploading);
        // The replay button starts disabled. Only updateUploadInfoRunnable enables it again.
        goReviewLive.setClickable(false);
        goReviewLive.setBackgroundResource(R.drawable.unclick_button);
        goReviewLive.setVisibility(isNoNetLive ? View.GONE : View.VISIBLE);
        if (sendStopMessage) {
            // liveSize is set by SurfaceViewPanel.stopLiveRecord, so the recording must have
            // stopped before this call.
            rootActivity.sendStopLiveMessage(rootActivity.surfaceViewPanel.liveSize);
        }
    }

    /**
     * Called when the upload of the live has finished (on any thread): the upload notice changes
     * and the replay button turns active a moment later.
     */
    public void updateUploadInfoAndEndClickAction() {
        // Removing first makes repeated calls collapse into one and restarts the 1000 ms wait. For
        // example, calls at t=0 and t=400 give a single run at t=1400.
        rootActivity.mHandler.removeCallbacks(updateUploadInfoRunnable);
        rootActivity.mHandler.postDelayed(updateUploadInfoRunnable, REVIEW_ENABLE_DELAY);
    }

    public void clearDelayUpdateUploadInfoAndEndClickAction() {
        // Cancels a pending enable. The button then stays disabled until
        // updateUploadInfoAndEndClickAction runs again.
        rootActivity.mHandler.removeCallbacks(updateUploadInfoRunnable);
    }

    public Object findViewById(int id) {
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }
}
