/*
 * Plays a live stream for a viewer and keeps the viewer joined to the live room while the screen
 * is up. onCreate reads the launch extras, builds the panels and the player, joins the room
 * through openNotification and listens for connectivity changes. Pushed room messages come back on
 * a background callback and are posted to the handler before the UI is touched. The
 * interactionState field, the pause flag and hasUnRegisterLive are shared between the lifecycle
 * methods, the interaction controls and close(), so leaving the room and ending an interaction
 * happen once and in step.
 */
package com.alvotro.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.bussinessmodels.WatcherBiz;
import com.alvotro.entity.Group;
import com.alvotro.entity.LiveInfo;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.NetworkState;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.util.Callback;
import com.alvotro.util.LogUtils;
import com.alvotro.util.ShareData;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.TowObjCallback;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.StringUtil;
import com.alvotro.vcloud.utils.UiUtils;
import com.alvotro.viewcontrollers.performer.SharePanle;
import com.alvotro.viewcontrollers.watcher.InteractionWatcherPanel;
import com.alvotro.viewcontrollers.watcher.LoadingAndErrorPanel;
import com.alvotro.viewcontrollers.watcher.StopWatchLivePanel;
import com.alvotro.viewcontrollers.watcher.WatchLivePanel;
import com.alvotro.viewcontrollers.watcher.WatcherLivePlayer;

import java.util.List;

public class WatcherActivity extends HasShareActivity {
    private Handler handler;
    public WatchLivePanel watchLivePanel;
    public WatcherLivePlayer watcherLivePlayer;
    public LoadingAndErrorPanel loadingAndErrorPanel;
    public SharePanle sharePanle;
    public Context mContext;
    /**
     * Copied from the launch extras and passed unchanged to top.ShareResource when sharing to
     * groups.
     */
    public int tag;
    public boolean isLiveMessage;
    /**
     * Created on first use in openStopLiveDialog and reused when the stream stops again.
     */
    public StopWatchLivePanel stopLivePanel;//观看结束后的面板
    private BroadcastReceiver mReceiver;
    private NetworkState nowNet;


    public long resourceId;
    /**
     * -1 means no interaction has been requested yet. Both -1 and 2 make showInteractionPanel
     * offer the start panel, and 1 makes it offer the cancel panel.
     */
    public int interactionState = -1;// 1:正在连线中 2:即可以发起连线
    /**
     * Created lazily in showInteractionPanelFromClick, so every other use checks it for null
     * first.
     */
    public InteractionWatcherPanel interactionWatcherPanel;

    private String screenShotLink;
    public long creatorUid = 0;
    public String tags;
    public long uid;
    public long rid;
    public int width;
    public int hight;
    public long size;
    /**
     * Value 1 is compared directly with Configuration.ORIENTATION_PORTRAIT, which is also 1, to
     * tell the panels they are in portrait.
     */
    public int screenMode = 1;// 0 是横屏 1 竖屏
    public long liveid;
    public String url;//在线视频地址
    public long duration;//直播视频时长
    public String title = "";
    public boolean likes = false;
    public String creatorName;
    public String creatorAvatar;
    public boolean closeVoice  = false;
    private int likesNum = 0;
    private int watcherNum = 0;
    /**
     * Volume saved by closeVoice before muting, so the same level can be restored later.
     */
    public int nowVoice;
    /**
     * Set when onCreate only requests landscape and returns. onPause, onResume and onDestroy then
     * skip the player and room work, because none of it was set up for this instance.
     */
    private boolean bebreak = false;
    private int disableInteract = 0;
    private boolean pause = false;
    /**
     * Guards unJoinLive so that close() followed by onDestroy() leaves the room only once.
     */
    private boolean needRebandNet = false;//是否需要重新连接网络
    private boolean hasUnRegisterLive = false;
    /**
     * Set by loadError so that a later stop from the player does not show the review page over the
     * error panel.
     */
    private boolean loadAlvotroError = false;
    /**
     * Set when the viewer leaves on purpose, so onPause does not mark the screen as paused or
     * pause the player again.
     */
    private boolean stopByWatcher = false;
    private int aecParam = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extras must be read first, because the orientation check below and every panel
        // constructor rely on screenMode, url and the creator fields.
        getDataPassed();
        // For a landscape stream (screenMode 0) while the requested orientation equals the
        // portrait value, this requests landscape and returns before any view, handler or receiver
        // exists. The handler and receiver null checks in onDestroy cover that case.
        if (0==screenMode &&Configuration.ORIENTATION_PORTRAIT == getRequestedOrientation() ){//如果是横向视频，并且本页面当前是竖屏
            bebreak = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }else {
            if(getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT)
                setContentView(R.layout.watchlive_portrait);
            else
                setContentView(R.layout.watchlive_landscape);
        }
        mContext = this;
        handler = new Handler();
        // The handler must exist before this line, because the panels and the player post their UI
        // work through it.
        watchLivePanel = new WatchLivePanel(this, this.handler, this.creatorAvatar, this.creatorName, this.creatorUid, this.likes,this.disableInteract);

        loadingAndErrorPanel = new LoadingAndErrorPanel(this);
        setWatherNum(watcherNum);
        setLiveTitle(title);
        // Without a play URL the activity finishes at once. The receiver below is still
        // registered, and onDestroy unregisters it.
        if (!StringUtil.isNullOrEmpty(url)) {
            watcherLivePlayer = new WatcherLivePlayer(this, url, this.handler,screenMode);
            // true sends the join message the first time. Later rejoins from onResume and
            // reOpenNotification pass false.
            openNotification(true);
        } else {
            finish();
        }
        getAecDelayParam();
        createBroadcast();
        // This sets the baseline network state. The receiver only rejoins when the state differs
        // from it.
        nowNet = NetWorkUtils.getNetworkState(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }


    public void showSharePanel() {
        if (sharePanle == null) {
            // Comparing with ORIENTATION_PORTRAIT yields true for screenMode 1.
            sharePanle = new SharePanle(this, Configuration.ORIENTATION_PORTRAIT == this.screenMode);
        }
        // init runs on every call, so a panel that has already been built is set up again before
        // it is shown.
        sharePanle.init();
        sharePanle.showSharePanel(false);
    }

    public void openNotification(final boolean sendAddInMessage) {
        // The first callback runs after joining and refreshes the viewer list on the UI thread.
        // The second receives every pushed room message.
        WatcherBiz.getIns().joinLive(NJSWrapper.getSingleton().getUid(), resourceId, new Callback() {
            public void onCallback(Object watchLiveUserList) {
                //刷新观看人员列表
                WatcherActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getWatchLiveUserList(System.currentTimeMillis());//刷新观看人员
                    }
                });

            }
        }, new Callback() {
// 消息回调处理
            @Override
            public void onCallback(final Object data) {
                try{
                    // A payload of another type fails this cast, and the catch below swallows the
                    // error, so that message is dropped.
                    final MessageBodyBean.OnLiveMessage message = (MessageBodyBean.OnLiveMessage) data;
                    WatcherActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Messages without a creator are ignored entirely, including their
                            // viewer and like counts.
                            if(message != null && message.message != null && message.message.creator != null){
                                LogUtils.e("pushmessage:", message.message.creator.nickname);
                                // comment_type "3" carries interaction control, where the first
                                // comment's content is a target uid. Types "1" and "2" are chat
                                // messages shown in the panel.
                                if(message.message.comment_type.trim().equals("3")){
                                    if(message.message.action_type == LiveMessageType.ACCEPTINTERACTION.getValue()){//开始连接互动
                                        interactionBeAccepted(message.message.comments.get(0).content);
                                    }else if(message.message.action_type == LiveMessageType.CANCELINTERACTION.getValue()){//退出连接互动

                                        checkInteractionCancelMessage(message);
                                    }
                                }else if(message.message.comment_type.trim().equals("2") || message.message.comment_type.trim().equals("1")){
// 普通消息
                                    watchLivePanel.addMessage(message);
                                }
                                // Every accepted message updates the counts, whatever its type.
                                // These counts feed the review page shown when the stream stops.
                                watchLivePanel.setLiveWatcherNum(message.message.viewer_count);
                                watcherNum = message.message.viewer_count;
                                likesNum = message.message.thumbup_count;
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, sendAddInMessage);
    }

    /**
     * 申请互动被允许
     */
    public void interactionBeAccepted(String uid) {
        // The accepted uid arrives as text and is compared with this user's uid as a decimal
        // string, so only the accepted viewer starts interacting.
        if(uid.equals(""+NJSWrapper.getSingleton().getUid())){
            // interactionWatcherPanel is not null-checked here. It is set only once the viewer has
            // opened the interaction panel.
            interactionWatcherPanel.acceptInteraction(url, watcherLivePlayer.mVPlayer);
        }
    }


    /**
     * 拉取连接延时
     */
    public void getAecDelayParam(){
        // -100 is the value that triggers initAecDelay to fetch the delay.
        if(top.getAecDelay()==-100){
            WatcherBiz.getIns().initAecDelay(mContext);
        }
    }

    /**
     * 判断cancel消息
     *
     * @param message
     */
    public void checkInteractionCancelMessage(MessageBodyBean.OnLiveMessage message) {
        try {
            String tarUid = message.message.comments.get(0).content;
            // The message is acted on only if someone else sent it and it names this user as the
            // target. If the content is not a number, the parse throws and the message is ignored.
            if (message.message.creator.uid != NJSWrapper.getSingleton().getUid()) {
                long uid = Long.parseLong(tarUid);
                if (uid == NJSWrapper.getSingleton().getUid()) {
                    // State 2 lets showInteractionPanel offer the start panel again.
                    interactionState = 2;
                    interactionWatcherPanel.cancelInteractionFromMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送已经有了互动关系
     *
     */
    public void sendHasCreateInteraction(String playUrl) {
        // The result callback is empty, so nothing happens locally after the play URL has been
        // sent.
        WatcherBiz.getIns().sendHasCreateInteractionPlayUrl(NJSWrapper.getSingleton().getUid(), resourceId, playUrl, new Callback() {
            @Override
            public void onCallback(Object url) {

            }
        });
    }

    public void getDataPassed() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Missing extras fall back to 0, false, null or portrait (screenMode 1). A null title
            // here replaces the default "".
            this.resourceId = intent.getLongExtra("RESOURCE_ID", 0);

            this.tag = intent.getIntExtra("TAG", 0);
            this.isLiveMessage = intent.getBooleanExtra("ISLIVEMESSAGE", false);
            this.url = intent.getStringExtra("PLAY_URL");//在线视频播放地址
            this.title = intent.getStringExtra("TITLE");//视频标题
            this.screenMode = intent.getIntExtra("screen_mode", 1);//判断是横屏还是竖屏 0 横屏 1 竖屏
            this.creatorName = intent.getStringExtra("creator_name");
            this.creatorAvatar  = intent.getStringExtra("creator_avatar");
            this.likes = intent.getBooleanExtra("is_thumb_up", false);
            this.creatorUid = intent.getLongExtra("creator_uid",0);
            this.size = intent.getLongExtra("file_size",0);
            this.width = intent.getIntExtra("width",0);
            // The height is read under the key "higth", so the sender must use that exact
            // spelling.
            this.hight = intent.getIntExtra("higth",0);
            this.tags = intent.getStringExtra("tags");
            this.duration = intent.getLongExtra("duration",0);
            this.screenShotLink  = intent.getStringExtra("screenshot_link");
            this.disableInteract = intent.getIntExtra("disable_interact",0);
        }
    }

    public void setWatherNum(int watherNum) {
        watchLivePanel.setLiveWatcherNum(watherNum);
    }

    /**
     * 强行取消显示加载界面
     */

    public void forceDisMissLoading() {
        if(handler != null) {
            // The loading panel is hidden after 3000 ms whatever the player state. The null check
            // covers the case where the activity was torn down first.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (WatcherActivity.this.loadingAndErrorPanel != null)
                                WatcherActivity.this.loadingAndErrorPanel.disMissLoading();
                        }
                    }, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!bebreak) {
            // pause is set only when a player exists and the viewer has not left on purpose.
            // onResume relies on this flag to rejoin.
            if (watcherLivePlayer != null && !stopByWatcher) {
                pause = true;
                watcherLivePlayer.onPause();
                // Leaving the screen also ends any active interaction and notifies the room.
                stopInteraction();
            }
        }
        // The interaction panel is released on every pause, including when bebreak is set.
        if(interactionWatcherPanel != null)
            interactionWatcherPanel.release();
        UiUtils.keepScreenOn(this, false);//取消屏幕常亮
    }

    @Override
    public void onBackPressed() {
        // A back press is consumed by closing the share panel if it is visible. Otherwise the
        // interaction is stopped before the activity goes back.
        boolean doSomeThing = checkNeedDoBakcPress();
        if(!doSomeThing) {
            stopByWatcher = true;
            stopInteraction();
            super.onBackPressed();
        }
    }

    public boolean checkNeedDoBakcPress() {
        boolean doSomeThing = false;
        try {
            // Visibility is read from rootPanel, but shareStub is the view that gets hidden. Any
            // exception means the press is not consumed.
            if((sharePanle!=null)&&sharePanle.rootPanel.getVisibility() == View.VISIBLE){
                sharePanle.shareStub.setVisibility(View.GONE);
                doSomeThing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doSomeThing;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!bebreak) {
            // After a pause, the room is rejoined without a new join message, and the last known
            // viewer count is shown again.
            if (pause) {
                this.setWatherNum(watcherNum);
                this.openNotification(false);
            }
            if (watcherLivePlayer != null) {
                pause = false;
                watcherLivePlayer.onResume();
            }
        }
        UiUtils.keepScreenOn(this, true);//屏幕常亮
    }

    /**
     * 视频停止回调，必须和playerIsReady和loadError配合使用才有效
     */
    public void stopMessageFromPlayer() {
        // As the Javadoc notes, this works only together with playerIsReady and loadError: once
        // loadError has run, a stop shows no review page.
        if(!this.loadAlvotroError) {
            openStopLiveDialog();
        }
    }

    public void openStopLiveDialog() {
        // While paused, no review page is shown.
        if(!pause) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stopLivePanel == null) {
                        stopLivePanel = new StopWatchLivePanel(WatcherActivity.this);
                    }

                    // The review page shows the latest viewer and like counts from pushed messages
                    // or from getResourceDetailInfo.
                    stopLivePanel.showReviewPage(watcherNum, likesNum);
                    watchLivePanel.dismiss();
                }
            });
        }
    }

    public void playerIsReady() {
        loadingAndErrorPanel.disMissLoading();
    }

    public void loadError() {
        // The flag is set before the post, so a stop that arrives right after the error already
        // sees it.
        this.loadAlvotroError = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingAndErrorPanel.showAlvotroLoadError();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    public void getWatchLiveUserList(long time) {
        // This asks for up to 10 watchers, using the given time as the time parameter.
        // openNotification passes the current time.
        LiveBiz.getIns().getLiveRoomWatcherList(resourceId, 10, time, new Callback() {
            //刷新观看人员
            @Override
            public void onCallback(Object returnObj) {
                // returnData.users is read on the UI thread without a null check on returnData.
                final MessageBodyBean.WatcherList returnData = (MessageBodyBean.WatcherList) returnObj;

                WatcherActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //2.设置观看人,
                        WatcherActivity.this.watchLivePanel.addWatchers(returnData.users);
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        if(!bebreak) {
            if(watcherLivePlayer != null)
                watcherLivePlayer.onDestroy();

            // Skipped if close() has already left the room.
            if (hasUnRegisterLive == false) {
                hasUnRegisterLive = true;
                WatcherBiz.getIns().unJoinLive(false, resourceId, NJSWrapper.getSingleton().getUid());
            }
        }
        if(mReceiver !=null )
            unregisterReceiver(mReceiver);
        // Pending posts such as the delayed loading dismissal or reconnect retries are dropped, so
        // they cannot run against a destroyed activity.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setLiveTitle(String liveTitle) {
        this.watchLivePanel.setLiveTitle(liveTitle);
    }

    public void removeWatcher(MessageBodyBean.Creator users) {
        this.watchLivePanel.removeWatcher(users);
    }

    public void addWatcher(MessageBodyBean.Creator users) {
        this.watchLivePanel.addWatcher(users);
    }


    public boolean likes(View v, Callback likesUI,Callback unLikes) {//点赞
        try{
            // With no network, a toast is shown and the current state is returned unchanged.
            if( NetworkState.NONE == NetWorkUtils.getNetworkState(this)) {
                ToastUtil.ToastMessage(mContext,R.string.no_net);
                return likes;
            }
            // With resourceId 0 nothing is sent and the flag stays the same. Otherwise the local
            // flag flips right after the request is issued, before either callback runs.
            if(0 != resourceId) {
                LiveBiz.getIns().likesLive(!likes,NJSWrapper.getSingleton().getUid(),resourceId,v,likesUI,unLikes);
                likes = !likes;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return likes;
    }

    public void switchInteractionCamer() {
        if(interactionWatcherPanel != null && interactionWatcherPanel.isInteractionStart)
            interactionWatcherPanel.switchCamer();
    }

    //发送评论消息
    public void sendMessage(String message) {
        // Without a network the comment is not sent and the input is kept. On success the input is
        // cleared on the UI thread.
        if( NetworkState.NONE == NetWorkUtils.getNetworkState(this)){
            ToastUtil.ToastMessage(mContext,R.string.no_net);
            return;
        }
        WatcherBiz.getIns().sendCommentMessage(NJSWrapper.getSingleton().getUid(),resourceId,message,creatorUid,new Callback(){
            @Override
            public void onCallback(Object o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        watchLivePanel.clearImput();
                    }
                });

            }
        });
    }

    public void close() {
        // The room is left here, so onDestroy's guarded unJoinLive will not run again.
        if(hasUnRegisterLive == false) {
            hasUnRegisterLive = true;
            WatcherBiz.getIns().unJoinLive(false, resourceId, NJSWrapper.getSingleton().getUid());
        }
        stopByWatcher = true;
        stopInteraction();
        finish();
    }

    /**
     * 断开互动链接，
     */
    public void stopInteraction() {
        // An interaction counts as active while a request is pending (state 1) or once the panel
        // reports it has started. Only then are the stop message and the local disconnect
        // performed.
        if(interactionWatcherPanel != null && (interactionState == 1 || interactionWatcherPanel.isInteractionStart)){
            sendStopConnectToInteractionMessage();
            interactionWatcherPanel.disConnectInteractionSelf();
        }
    }

    public boolean closeVoice() {
        try{
            // Example: at volume 7 the first call saves 7 and sets 0. The next call sets 7 again.
            // The return value is true while muted.
            if(!closeVoice) {
                nowVoice = LiveBiz.getIns().getVoiceNow(mContext);
                LiveBiz.getIns().setVoice(mContext, 0);
            }else {
                LiveBiz.getIns().setVoice(mContext, nowVoice);
            }
            closeVoice = !closeVoice;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return closeVoice;
    }


    @Override
    public void shareToPlatform(int platfromCode) {
        List<Group> groups =  NJSWrapper.getSingleton().getController().getAllJoinedGroups();
        ShareData shareData = LiveBiz.getIns().getShareData(url, resourceId, title, groups,screenShotLink);
        // sharePanle is dereferenced here, so this relies on showSharePanel having created it.
        LiveBiz.getIns().doShareForLiveAndWatchLive(shareData, platfromCode, this, sharePanle.alvotroShareRootView, handler);
    }

    @Override
    public void shareToGroup(List<Long> longs) {
        // A null or empty group list shares nothing.
        if (longs == null || longs.isEmpty())
            return;
        top.ShareResource(url, longs, 0, resourceId, 7, title, screenShotLink, tag, 0, tags, null, width, hight, "");
    }

    //举报该直播
    public void reportThisLive() {
        WatcherBiz.getIns().reportResource(mContext, NJSWrapper.getSingleton().getUid(), resourceId);
    }

    public void createBroadcast() {
        if(mReceiver == null) {
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // getAction is called on the action without a null check, and only
                    // connectivity broadcasts are handled.
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetworkState isNetworkOn = NetWorkUtils.getNetworkState(mContext);
                        // Losing the network records NONE and shows the network error. Because
                        // NONE is recorded, the next working network counts as a change and
                        // triggers a rejoin.
                        if (isNetworkOn == NetworkState.NONE) {
                            nowNet = isNetworkOn;
                            if(loadingAndErrorPanel != null) {
                                loadingAndErrorPanel.showNetError();
                            }
                        } else if (isNetworkOn != nowNet) {
                            nowNet = isNetworkOn;
                            if ( 0 != resourceId) {//网络重新连接后，重新加入直播
                                handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.ToastMessage(mContext, R.string.net_reconnect);
                                                reOpenNotification();
                                            }
                                        }, 1500);

                            }
                        }
                    }
                }
            };
        }
    }

    public void reOpenNotification() {
        // Until the session reports a network login, this retries every 1500 ms with a toast each
        // time. Once logged in, it closes the resource notification, leaves the room silently, and
        // then rejoins without a join message.
        if(NJSWrapper.getSingleton().getSession().getNetLogin()) {
            NJSWrapper.getSingleton().getController().closeResourceNotification();
            WatcherBiz.getIns().unJoinLiveNoSendMessage(false, resourceId, NJSWrapper.getSingleton().getUid(), new com.alvotro.njs.Callback() {
                public void call(Object err, Message result) {

                    WatcherActivity.this.openNotification(false);
                }
            });
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.ToastMessage(mContext, R.string.net_reconnect);
                    reOpenNotification();
                }
            }, 1500);
        }
    }
    /**
     * 获取资源具体信息，
     *
     */
    public void getResourceDetailInfo() {
        // The callback casts both results, and any failure is swallowed. The fields are updated on
        // the callback thread, but the panels are only updated through the handler.
        LiveBiz.getIns().getLiveResource(resourceId, NJSWrapper.getSingleton().getSession().getUid(), new TowObjCallback() {
            @Override
            public void onCallback(Object liveInfo, Object creator) {
                try{
                    LiveInfo info = (LiveInfo)liveInfo;
                    MessageBodyBean.Creator tar = (MessageBodyBean.Creator) creator;
                    creatorAvatar = tar.avatar;
                    creatorName = tar.nickname;
                    likes = info.is_thumbuped == 1 ? true: false;
                    watcherNum = info.viewerCount;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //更新面板数据
                            setWatherNum(watcherNum);
                            if (watchLivePanel != null) {
                                watchLivePanel.updateInfo(creatorAvatar, creatorName, likes);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public void connectToInteraction() {
        // State 1 is set before the request is sent, so showInteractionPanel offers cancel at
        // once. stopInteraction treats the request as active too.
        interactionState = 1;
        WatcherBiz.getIns().sendWantInteractionMessage(NJSWrapper.getSingleton().getUid(), resourceId, new Callback() {
            @Override
            public void onCallback(Object data) {
                if (data != null) {
                    MessageBodyBean.OnLiveMessage message = (MessageBodyBean.OnLiveMessage) data;
                }
            }
        });
    }

    /**
     * 发送断开互动的消息  结束连接
     */
    public void sendStopConnectToInteractionMessage() {
        // State 2 is set before sending. The same uid is passed both as sender and as the target
        // of the disconnect.
        interactionState = 2;
        WatcherBiz.getIns().sendWantDisConnectInteractionMessage(NJSWrapper.getSingleton().getUid(), resourceId, NJSWrapper.getSingleton().getUid(), new Callback() {
            @Override
            public void onCallback(Object message) {
                if (message != null) {
                    MessageBodyBean.OnLiveMessage msg = (MessageBodyBean.OnLiveMessage) message;
                }
            }
        });
    }

    /**
     * 点击互动按钮，判断是否有边连接关系
     */
    public void showInteractionPanelFromClick() {
        if (interactionWatcherPanel == null)
            interactionWatcherPanel = new InteractionWatcherPanel(this, handler, Configuration.ORIENTATION_PORTRAIT == screenMode);

        if (!interactionWatcherPanel.hasInteractParticipant()) {//如果没有任何连接关系
            // If no interaction participant exists yet, one is set up from the stream and the
            // player, and the panel is shown in the callback. Otherwise the panel is shown only if
            // checkPermission passes.
            interactionWatcherPanel.initInteractParticipant(url, watcherLivePlayer.mVPlayer, new Callback() {
                @Override
                public void onCallback(Object data) {
                    WatcherActivity.this.showInteractionPanel();
                }
            });
        } else {
            if(interactionWatcherPanel.checkPermission())
                showInteractionPanel();
        }
    }

    /**
     * 控制互动面板的显示
     */
    public void showInteractionPanel() {
        // Any other state value shows no panel.
        if (interactionState == -1 || interactionState == 2) {
            interactionWatcherPanel.showStartInteractionPanel();
        } else if (interactionState == 1) {
            interactionWatcherPanel.showCancelInteractionPanel();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only part of the launch data is saved, so fields such as disableInteract, the size, the
        // dimensions and the screenshot link are restored only from the intent.
        outState.putLong("resourceId", resourceId);
        outState.putInt("tag", tag);
        outState.putBoolean("isLiveMessage", isLiveMessage);
        outState.putString("url", url);
        outState.putString("title", title);

        outState.putString("creatorName", creatorName);
        outState.putString("creatorAvatar", creatorAvatar);
        outState.putInt("screenMode", screenMode);
        outState.putString("url", url);


        outState.putBoolean("likes", likes);
        outState.putLong("creatorUid",creatorUid);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the restored values do not reach the panels or the player
        // that onCreate has already built.
        resourceId = savedInstanceState.getLong("resourceId");
        tag = savedInstanceState.getInt("tag");
        isLiveMessage = savedInstanceState.getBoolean("isLiveMessage");
        url = savedInstanceState.getString("url");//在线视频播放地址
        title = savedInstanceState.getString("title");//视频标题
        screenMode = savedInstanceState.getInt("screenMode");//判断是横屏还是竖屏 0 横屏 1 竖屏
        creatorName = savedInstanceState.getString("creatorName");
        creatorAvatar  = savedInstanceState.getString("creatorAvatar");
        likes = savedInstanceState.getBoolean("likes");
        creatorUid = savedInstanceState.getLong("creatorUid");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on so that the sharing flow started in shareToPlatform can finish.
        ShareUtils.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
