/*
 * Builds the end page lazily. The constructor only stores the activity; the first showReviewPage
 * inflates the stub with a layout chosen by the activity's screenMode. Every call then fills in
 * the counts formatted by LiveBiz, and the back button closes the activity.
 */
package com.alvotro.viewcontrollers.watcher;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

/**
 * End page of the watch screen, shown when the performer ends the live: viewer and like counts
 * and the way back.
 */
public class StopWatchLivePanel {

    public WatcherActivity rootActivity;
    public ViewStub stub;
    private View endPanel;
    private TextView watcherNumTv;
    private TextView likesNumTv;

    public StopWatchLivePanel(WatcherActivity activity) {
        this.rootActivity = activity;
    }

    private void init() {
        // A non-null stub means the page is already inflated, so the views are reused. The layout
        // stays whatever screenMode chose on the first call.
        if (stub != null) {
            return;
        }
        stub = (ViewStub) findViewById(R.id.stop_watch_live_vs);
        // screenMode 1 is a portrait live
        stub.setLayoutResource(rootActivity.screenMode == 1 ? R.layout.stop_watch_live_panel_portrait_layout
                : R.layout.stop_watch_live_panel_lanscape_layout);
        // Reached only once per instance, which matters because a ViewStub cannot be inflated
        // twice.
        stub.inflate();
        endPanel = (View) findViewById(R.id.rl_stop_end_panel);
        watcherNumTv = (TextView) findViewById(R.id.tv_live_end_watcher_num);
        likesNumTv = (TextView) findViewById(R.id.tv_live_end_likes_num);
        // The end page covers the player; its own clicks must not reach the panels below.
        endPanel.setClickable(true);
        ((View) findViewById(R.id.tv_go_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                rootActivity.close();
            }
        });
    }

    public void showReviewPage(int watchers, int likes) {
        // Can be called again to refresh the counts; only the first call inflates.
        init();
        endPanel.setVisibility(View.VISIBLE);
        // Raw counts go to LiveBiz, which builds the shown text.
        watcherNumTv.setText(LiveBiz.getIns().getWatcherNumContent(rootActivity, watchers));
        likesNumTv.setText(LiveBiz.getIns().getLikesNumContent(rootActivity, likes));
    }

    public Object findViewById(int id) {
        // Returns null when there is no activity; init uses the results directly.
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }
}
