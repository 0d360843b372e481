/*
 * Runs a live broadcast in a full-screen window with no title bar, whose whole content is a
 * LiveHostView. onCreate reads the live id and the from-main flag from the intent. It then posts
 * startLive, so the view receives the current user, the joined groups and the id only after
 * setContentView has run. Lifecycle calls, back presses and the end of the activity are passed on
 * to the view, which calls close() or normalFinishLive() on this activity in return.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.alvotro.entity.Group;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.view.LiveHostView;
import com.alvotro.util.BroadcastKey;
import com.alvotro.util.ShareUtils;
import com.alvotro.vcloud.ui.data.CreatorData;

import java.util.List;

/**
 * Live started from a page (JavascriptInterfaceObject.setResourceInfo): hosts LiveHostView, which
 * does the camera, recording and upload. Extras: "liveId" (the live published by the page) and
 * "live_isfrom_mainactivity".
 */
public class LiveActivity extends Activity {

    private LiveHostView mLiveHostView;
    private Handler mHandler = new Handler();
    private int mLiveId;
    /** 从主页面发起的直播，被外部结束时通知主页面 */
    private boolean isFromMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which comes later in this method; Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        // A missing extra gives 0, which is still passed on to preStartLive.
        mLiveId = intent.getIntExtra("liveId", 0);
        isFromMainActivity = intent.getBooleanExtra("live_isfrom_mainactivity", false);

        mLiveHostView = new LiveHostView(this);
        setContentView(mLiveHostView);
        // The live is announced once the view is in place.
        mHandler.post(() -> startLive());
    }

    private void startLive() {
        CreatorData creator = new CreatorData(NJSWrapper.getSingleton().getUser());
        List<Group> joinedGroups = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
        mLiveHostView.preStartLive(creator, joinedGroups, mLiveId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLiveHostView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity's own onPause runs.
        mLiveHostView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The view asks before ending a running live; otherwise it calls close().
        mLiveHostView.onBackPressed();
    }

    /** LiveHostView 关闭直播页面 */
    public void close() {
        finish();
    }

    /** 直播正常结束，通知主页面 */
    public void normalFinishLive() {
        Intent intent = new Intent();
        intent.setAction(BroadcastKey.LIVE_FINISH_NORMAL);
        // The broadcast carries only the action and no extras.
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops a startLive that is still queued, so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // The view is told whether the live came from the main page; the flag is false when the
        // extra was missing.
        mLiveHostView.stopOutSide(isFromMainActivity);
        super.onDestroy();
    }
}
