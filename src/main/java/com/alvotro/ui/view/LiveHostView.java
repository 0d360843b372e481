/*
 * Runs the broadcaster's live-capture screen. Construction inflates the layout, blocks to fetch
 * the upload server, and builds a play URL from it plus a fresh UUID; the preview SurfaceView's
 * lifecycle then creates, initialises and releases a MediaEngine. The start button, back key,
 * confirm dialog, activity pause and outside stop requests all funnel into stopRec or
 * stopLiveRecord, which end capture and report duration and size. HandlerSurface carries the
 * engine's init result to the UI thread, and MyHandler steps the title-bar animation and unlocks
 * clicks. Sharing captures a preview frame, uploads it as the thumbnail, then dispatches to the
 * chosen target.
 */
package com.alvotro.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvotro.av.media.MediaEngine;
import com.alvotro.av.utils.Config;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.entity.Group;
import com.alvotro.entity.LiveInfoData;
import com.alvotro.njs.Callback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.ResCallback;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.LiveActivity;
import com.alvotro.util.ShareData;
import com.alvotro.util.ShareToGroupFrag;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.control.CircularImage;
import com.alvotro.vcloud.ui.data.CreatorData;
import com.alvotro.vcloud.ui.data.UploadResult;
import com.alvotro.vcloud.ui.data.UploadUrlData;
import com.alvotro.vcloud.utils.ArcMenu;
import com.alvotro.vcloud.utils.DensityUtil;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.UiUtils;
import com.alvotro.vcloud.utils.UploaderCallBack;
import com.alvotro.vcloud.utils.VHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Touch and click listeners on many child views all point back to this one object, and each
 * handler switches on the view id. SurfaceHolder.Callback lets the preview surface's creation and
 * destruction build and tear down the media engine.
 */
@SuppressLint("HandlerLeak")
public class LiveHostView extends RelativeLayout implements SurfaceHolder.Callback,
        View.OnClickListener, View.OnTouchListener, JsApiHandler
{
    @Bind(R.id.gv_share)
    GridView gvShare;
    @Bind(R.id.sv_player)
    SurfaceView svlayerView;
    @Bind(R.id.rl_start)
    RelativeLayout rlStart;              //分享界面
    @Bind(R.id.iv_infobar_shrink)
    ImageView ivInfoBarBtn;
    @Bind(R.id.ll_infobar)
    RelativeLayout llInfoBar;
    @Bind(R.id.tv_player_live_switch)
    TextView tvPlay;
    @Bind(R.id.ll_play_info)
    LinearLayout llPlayInfo;               //直播时显示的信息.
    @Bind(R.id.iv_screen_copy)
    ImageView ivScreenCopy;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_upload_speed)
    TextView tvUploadSpeed;
    @Bind(R.id.ll_infobar_shrink)
    RelativeLayout rlInfoBarBtn;
    @Bind(R.id.id_arcmenu_button)
    ImageView ivArcmenuButton;

    @Bind(R.id.am_root)
    ArcMenu amRoot;                      //Cmd List

    @Bind(R.id.iv_red_dot)
    ImageView ivRedDot;
    @Bind(R.id.rl_title_bar)
    RelativeLayout rlTitleBar;
    @Bind(R.id.ll_player_infoblock)
    View llPlayerInfoblock;              //包括所有信息

    @Bind(R.id.iv_focus)
    ImageView ivFocus;
    @Bind(R.id.vpb_zoom)
    ProgressBar pbZoom;
    @Bind(R.id.rl_player_bk)
    RelativeLayout rlPlayerBg;
    @Bind(R.id.ll_info_bar)
    LinearLayout llPlayInfoBar;
    @Bind(R.id.user_icon)
    CircularImage mCImgUserIcon;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.iv_share_close)
    ImageView ivShareClose;
    @Bind(R.id.rl_share_close)
    RelativeLayout rlShareClose;
    @Bind(R.id.ll_share)
    LinearLayout llShare;
    @Bind(R.id.pb_img_loading)
    ProgressBar pbImgLoading;
    @Bind(R.id.rl_cam_mask)
    RelativeLayout rlCamMask;
    @Bind(R.id.iv_cam_bottom)
    ImageView ivBottom;
    @Bind(R.id.iv_cam_top)
    ImageView ivTop;

    @Bind(R.id.player)
    RelativeLayout rlPlayer;
    @Bind(R.id.rl_control)
    RelativeLayout rlControl;

    @Bind(R.id.rl_phone_ratate_info)
    View rl_rotate_info;
    @Bind(R.id.iv_phone_rotate)
    ImageView ivPhoneRotate;
    @Bind(R.id.tv_phone_rotate)
    TextView tvPhoneRotate;

    @Bind(R.id.tv_thumb_number)
    TextView tvThumbNumber;
    @Bind(R.id.tv_user_number)
    TextView tvUserNumber;
    @Bind(R.id.tv_comment_number)
    TextView tvCommentNumber;



    private final String TAG = "LiveHostView";
    /**
     * Evaluated during field initialisation, before the constructor body runs, so the app
     * configuration in top must already be loaded when this view is created. initPlayUrl fetches
     * from this address.
     */
    public final String STM_SERVER_URL = top.mAppConfig.getStmSrv();
    /**
     * Passed to MediaEngine together with the upload server. Because it contains no ".php",
     * initPlayUrl always appends the version query to the play URL.
     */
    public final String STM_UPLOAD_URL = "/upload_file";

    /**
     * playerModeChg acts only on these two values. mPlayerMode starts at 0, which matches neither,
     * so the controls keep their layout visibility until a real mode is set.
     */
    private final int MODE_PLAY_SHOWCONTROL = 20001;   //show player control
    private final int MODE_PLAY_HIDECONTROL = 20002;   //hide player control

    private final int INFOBAR_SMALL = 10000;  //隐藏title历史状态
    private final int INFOBAR_BIG = 10001;  // 显示title历史状态
    /**
     * Used as the Timer period in milliseconds. After a 50 ms delay a shrink or expand message is
     * queued about every 3 ms, and each message moves the bar by 20 px.
     */
    private final int INFOBAR_SPEED = 3;  //隐藏，显示title的速度

    /**
     * Codes for the two handlers. The infobar and click codes go to MyHandler; MSG_SURFACE_CREATED
     * is the code that MediaEngine.init is given for its reply on HandlerSurface.
     */
    private static final int MSG_INFOBAR_SHRINK = 1000;         //title宽度变窄
    private static final int MSG_INFOBAR_EXP = 1001;            //title宽度变宽
    private static final int MSG_SURFACE_CREATED = 1002;        //surface创建成功.
    private static final int MSG_SET_BCOULD_CLICK = 1003;       //surface创建成功后,ui可以点击(防止连续快速的点击)

    private LiveActivity mAct;                                  //主activity
    private Context mCtx;

    private CreatorData mCreatorData;                           //创建直播的信息
    private List<Group> mJoinedGroup;
    private int infoBarWidthShrink;   //title宽度窄的尺寸
    private int infoBarWidthExpand;   //title宽度宽的尺寸
    /**
     * Gates onClick and, through onInterceptTouchEvent, every touch on this layout. It becomes
     * true only through MSG_SET_BCOULD_CLICK, which is posted 300 ms after the engine's init
     * result arrives, whatever that result was.
     */
    private boolean mbCouldClick = false;   //预览初始化后,才可以点击.防止快速连续点击.

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the view. updateLiveInfo uses it to run UI updates coming from network callbacks.
     */
    private Handler mHadler = new Handler();
    private long mLiveId;
    private long mUserId;
    private long mLiveSize = 0;
    /**
     * Filled by the ReturnLiveUrl callback, and by updateLiveInfo when the pushed data carries a
     * positive rid. Shares built before either of these arrives carry 0.
     */
    long mRid;                  //资源ID,获取点赞等信息时

    private int mInfoBarState = INFOBAR_BIG;  //当前title状态.

    /**
     * Holds the last mode passed to playerModeChg. onTouch ignores gestures while it is
     * MODE_PLAY_HIDECONTROL.
     */
    private int mPlayerMode;            //player模式(控件的显示 )
    private boolean isPlay = false;     //播放与停止状态.
    private boolean isPlayStop = false;
    /**
     * Counts playTimeCounter ticks since the last reset. The controls fade out when it reaches
     * exactly 5, about five seconds after recording starts or after the last menu tap or
     * show-controls tap.
     */
    private int autoHideCount = 0;      //自动隐藏控制界面 计数
    private String mUploadUuid = null;
    private String mPlayUrl = null;
    private String mGidString;          //gid 组的id.
    private int mUploadSpeed = 0;       //上传速度
    /**
     * true means no relayout is pending. onConfigurationChanged clears it, and the layout listener
     * added in startLive consumes it once, recomputing the title-bar widths for the new screen
     * width.
     */
    private boolean updateSurfaceLock = true;
    /**
     * Set by stopRec only when a recording was actually running, and cleared after the stop
     * message is sent. It stays true after surfaceDestroyed stops a running recording without
     * reporting it, which is the case stopOutSide handles.
     */
    private boolean hasVideo = false;
    public enum PlayerSwitchState {
        PLAYER_NORMAL, PlayerSwitchState, PLAYER_SHARE
    }
    /**
     * Switched to PLAYER_SHARE while a share is in progress and back to PLAYER_NORMAL by the share
     * callback's onComplete. It is public, so code outside this view can read it.
     */
    public PlayerSwitchState mPlayerSwitchState = PlayerSwitchState.PLAYER_NORMAL;

    /**
     * Armed by initPlayUrl and cleared by the first sendStartLiveMessage, so repeated OnReadyPlay
     * callbacks report the start only once per play URL.
     */
    private boolean isRealStart = false;  //true时,尚未发送直播开始消息.
    private MediaEngine mMediaEngine;
    /**
     * These mirror the arc menu toggles for flash, noise and mute. initArcMenuData resets them to
     * off, on and on whenever a new surface builds a new engine.
     */
    boolean isFlush = false;
    boolean isNoise = true;
    boolean isVolumn = true;

    /**
     * Enabled by handleAppGravitySensor from the constructor, and disabled in closeLiveHostView.
     */
    OrientationEventListener mOrientationEventListener;

    //handle surfaceview创建后,再初始化mediaEngine.
    HandlerSurface mHandlerSurface = new HandlerSurface(this);

    /**
     * Static, holding the view through a weak reference, so a delayed message does not keep a
     * discarded view alive. A message that arrives after the view is collected is dropped.
     */
    static class HandlerSurface extends Handler {
        WeakReference<LiveHostView> mActivityReference;

        HandlerSurface(LiveHostView v) {
            mActivityReference = new WeakReference<LiveHostView>(v);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final LiveHostView lv = mActivityReference.get();
            if (lv != null) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // arg1 carries the outcome of MediaEngine.init. On success the camera view is
                    // sized to the surface's current height. A camera denial shows a blocking
                    // dialog and releases the engine at once. A microphone denial only shows its
                    // dialog, and the engine is stopped when that dialog is confirmed.
                    case MSG_SURFACE_CREATED:
                        // arg1: 1 成功, 2 无相机权限, 3 无麦克风权限
                        if (msg.arg1 == MediaEngine.MSG_OPEN_SECCESSED) {
                            lv.mMediaEngine.SetCameraView(false, lv.svlayerView.getHeight());
                        }
                        else if (msg.arg1 == MediaEngine.MSG_CAMERA_NO_PERMISSION) {
                            lv.showCameraPermissionDlg();
                            lv.mMediaEngine.release();
                        }
                        else if (msg.arg1 == MediaEngine.MSG_AUDIO_NO_PERMISSION) {
                            lv. showAudioPermissionDlg();
                        }

                        // Sent for every outcome, denials included, so touches stay intercepted
                        // until 300 ms after the result. It goes to MyHandler, which owns the
                        // mbCouldClick switch.
                        Message message = new Message();
                        message.what = MSG_SET_BCOULD_CLICK;
                        lv.handler.sendMessageDelayed(message, 300);

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs on the looper the view was created on. It reads the view through the reference kept by
     * VHandler and drops the message if that reference yields null.
     */
    static class MyHandler extends VHandler<LiveHostView> {

        MyHandler(LiveHostView v) {
            super(v);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final LiveHostView lv = mActivityReference.get();
            if (lv != null) {
                switch (msg.what) {
                    case MSG_INFOBAR_SHRINK:
                        ViewGroup.LayoutParams lp = lv.llInfoBar.getLayoutParams();
                        // Each tick narrows the bar by 20 px, and the clamp stops it at
                        // infoBarWidthShrink; going from 780 to 120 px, for example, takes 33
                        // messages. Ticks already queued when the timer is cancelled still land
                        // here, and the clamp absorbs them.
                        lp.width -= 20;
                        if (lp.width <= lv.infoBarWidthShrink) {
                            lp.width = lv.infoBarWidthShrink; //连续的消息问题,怕出现负数

                            // At minimum width the state flips so the next button tap expands, and
                            // the title and avatar are hidden; doInfobarExpand shows them again
                            // before widening.
                            lv.mInfoBarState = lv.INFOBAR_SMALL;
                            lv.ivInfoBarBtn.setImageResource(R.drawable.live_btn_expandtitle);
                            lv.tvTitle.setVisibility(INVISIBLE);
                            lv.mCImgUserIcon.setVisibility(INVISIBLE);
                            lv.timerInfobar.cancel();
                        }
                        lv.llInfoBar.setLayoutParams(lp);
                        break;

                    case MSG_INFOBAR_EXP:
                        lp = lv.llInfoBar.getLayoutParams();
                        // Mirror of the shrink step: the bar grows 20 px per tick up to
                        // infoBarWidthExpand, then the big state is recorded and the button image
                        // swapped.
                        lp.width += 20;
                        if (lp.width >= lv.infoBarWidthExpand) {
                            lp.width = lv.infoBarWidthExpand;

                            lv.mInfoBarState = lv.INFOBAR_BIG;
                            lv.ivInfoBarBtn.setImageResource(R.drawable.live_btn_hidetitle);
                            lv.timerInfobar.cancel();
                        }
                        lv.llInfoBar.setLayoutParams(lp);
                        break;

                    case MSG_SET_BCOULD_CLICK:
                        // Unlocks onClick and ends the blanket interception in
                        // onInterceptTouchEvent.
                        lv.mbCouldClick = true;
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }

    public LiveHostView(Context context) {
        this(context, null);
    }

    public LiveHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every creation path inflates and binds. The
     * Context must be a LiveActivity, because initView casts it.
     */
    public LiveHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    MyHandler handler;

    /**
     * Finger spacing at the previous zoom step; each ACTION_MOVE compares against it and then
     * replaces it.
     */
    private float prevDis;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE at rest, DRAG after a single finger goes down, and ZOOM once a second finger goes down
     * on a camera that reports a zoom level.
     */
    private int move_mode = NONE;

    /**
     * A fresh daemon Timer is created for each shrink or expand. It is cancelled when the bar
     * reaches its end width, or when the button is pressed again.
     */
    private Timer timerInfobar;

    /**
     * Inflation must come before ButterKnife.bind, and bind before every later step, since all of
     * them touch bound fields. handler is created before the remaining setup so that messages
     * posted during it have a target. initPlayUrl runs synchronously here and can hold the calling
     * thread for up to 30 s while the server address is fetched.
     */
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_live, this);
        ButterKnife.bind(this);
        mCtx = context;
        mAct = (LiveActivity) context;

        handler = new MyHandler(this);

        ivFocus.setVisibility(INVISIBLE);
        pbZoom.setVisibility(INVISIBLE);

        // A true tag marks the screenshot button as ready. onClickScreenCopy sets it to false when
        // it requests a frame, and onPreviewBitmap sets it back, so repeated taps request no
        // further frames until the pending one is delivered.
        ivScreenCopy.setTag(Boolean.valueOf(true));

        initArcMenu();
        initInfoBar();
        createShareTable();
        registerClick();
        mediaInit();

        initPlayUrl();
        handleAppGravitySensor();
    }


    private String mPlayServer;
    private String mUploadServer;

    /**
     * Builds the upload and play server bases, then the play URL. With a parsed reply, both bases
     * use the reply's server and port, and the play base adds a "cdn." prefix to the host;
     * otherwise both come from the stored configuration. The play URL is the play base, then
     * "upl/", a new UUID, "/live.m3u8" and the version query.
     */
    public void initPlayUrl() {

        // Blocks until the worker fetch finishes or 30 s pass; it returns an empty string on
        // failure.
        String jsonUploadUrl = GetUploadServer(STM_SERVER_URL); //使用同步等待

        com.google.gson.Gson gson = new com.google.gson.Gson();
        UploadUrlData uploadUrlData = null;
        // An empty or unparseable response leaves null here, which selects the fallback branch.
        try {
            uploadUrlData = gson.fromJson(jsonUploadUrl, UploadUrlData.class);
        } catch (com.google.gson.JsonParseException e) {
            uploadUrlData = null;
        }

        if (uploadUrlData != null)
        {
            mUploadServer = "http://" + uploadUrlData.getServer()
                    + ":"
                    + uploadUrlData.getPort() + "/";

            mPlayServer = "http://cdn." + uploadUrlData.getServer() + ":" + uploadUrlData.getPort() + "/";

        }
        else
        {
            Config.Log(this, "get uplaod url failed, use stm02");
            mUploadServer = ConfigurationFactory.getConfiguration().getUploadServer();
            mPlayServer = ConfigurationFactory.getConfiguration().getPLayServer();
        }

        // Every call draws a new UUID. The same UUID is later given to MediaEngine as the upload
        // id, so the play URL path matches what is uploaded.
        mUploadUuid = getMyUUID();
        mPlayUrl = mPlayServer + "upl/" + mUploadUuid + "/live.m3u8";
        if (!STM_UPLOAD_URL.contains(".php"))
            mPlayUrl += "?v=2.0";

        isRealStart = true;
    }

    /**
     * Entry point after construction. It records the ids and data, registers for JS API calls,
     * rotates the screen, reports the play URL fixed by initPlayUrl to the server, and then shows
     * the preview.
     */
    public void preStartLive(CreatorData _creator, List<Group> joinedGroups, long liveId) {
        mLiveId = liveId;
        mUserId = _creator.getUid();
        mCreatorData = _creator;
        mJoinedGroup = joinedGroups;
        JsApiManagement.registerCaller(this);

        UiUtils.rotateScreen(mAct);

        ReturnLiveUrl(mPlayUrl);

        startLive(mCreatorData);
    }

    /**
     * 启动直播
     */
    long startTime = 0;
    /**
     * startTime is the wall-clock moment recording starts. timeDuration is refreshed once a second
     * by playTimeCounter and is the duration sent in the stop message, so it holds the last tick's
     * value rather than the exact stop time.
     */
    long timeDuration = 0;

    private void startLive(CreatorData creator) {
        UiUtils.keepScreenOn(mCtx, true);

        // Clears the counters and group string left from any earlier live before setting up this
        // one.
        startTime = 0; timeDuration = 0;
        mGidString = null;
        long gid = creator.getGid();

        // A non-empty title from the resource info wins; otherwise the title falls back to the
        // creator's nickname followed by a fixed suffix.
        String title = top.resourceInfo.getString("title");
        if (StringUtils.isEmpty(title))
            title = creator.getNickname() + "发起的直播";
        tvTitle.setText(title);

        ImageWorkFactory.getFetcher()
                .loadImage(creator.getAvatar(), mCImgUserIcon, R.drawable.home_contacts_on);

        // Making the surface visible again after mediaInit hid it is what lets its surface be
        // created, which then builds and initialises the engine in surfaceCreated. The start panel
        // is hidden at the same time.
        svlayerView.setVisibility(VISIBLE);
        rlStart.setVisibility(INVISIBLE);

        // Only a positive group id switches to visible controls; gid 42 gives the group string
        // "[42]", the list's toString. With no group, mPlayerMode keeps its previous value, and
        // playerModeChg may then do nothing.
        if (gid > 0) {
            mPlayerMode = MODE_PLAY_SHOWCONTROL;
            ArrayList<Long> gidArr = new ArrayList<Long>();
            gidArr.add(gid);
            mGidString = gidArr.toString();
        }

        playerModeChg(mPlayerMode);


        // Each startLive call adds another listener. The lock flag makes the recomputation happen
        // once per configuration change, done by whichever listener runs first.
        svlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (updateSurfaceLock == false) {
                    svlayerView.requestLayout();
                    initInfoBar();
                    updateSurfaceLock = true;
                }
            }
        });
    }

    /**
     * Opens the group picker over the player area, using the current resource id, the groups
     * passed to preStartLive and the play URL.
     */
    private void handleChooseGroup() {
        ShareData sd = new ShareData();
        sd.rid = mRid;
        sd.groupList = mJoinedGroup;
        ShareToGroupFrag.getNewInstance().showGroupSelectViewSmall(sd, rlPlayer, mAct, true, mPlayUrl);
    }

    /**
     * Only flags the change. The relayout waits for the next global layout, when the new screen
     * width is known.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.getVisibility() == View.VISIBLE)
        {
            updateSurfaceLock = false;
        }
    }

    /**
     * Shows or hides the info block, arc menu and title bar together. Any other value is still
     * stored but changes nothing.
     */
    private void playerModeChg(int mode) {
        mPlayerMode = mode;
        switch (mPlayerMode) {
            case MODE_PLAY_SHOWCONTROL:
                llPlayerInfoblock.setVisibility(VISIBLE);
                amRoot.setVisibility(View.VISIBLE);
                rlTitleBar.setVisibility(View.VISIBLE);
                break;

            case MODE_PLAY_HIDECONTROL:
                llPlayerInfoblock.setVisibility(View.INVISIBLE);
                amRoot.setVisibility(View.INVISIBLE);
                rlTitleBar.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Releases any previous engine and leaves the field null; a new engine is made only in
     * surfaceCreated. The surface starts GONE, so no surface exists until startLive shows it.
     */
    private void mediaInit() {

        if (mMediaEngine != null)
            mMediaEngine.release();

        mMediaEngine = null;

        svlayerView.getHolder().addCallback(this);
        svlayerView.setOnClickListener(this);
        // sv_player gets both listeners; onTouch's return value decides whether a tap also reaches
        // onClick.
        svlayerView.setOnTouchListener(this);

        rlPlayerBg.setOnClickListener(this);
        // onTouch returns true for these bars while the controls are shown, so their touches are
        // not passed on to the preview or background beneath.
        rlTitleBar.setOnTouchListener(this);
        llPlayInfoBar.setOnTouchListener(this);
        llPlayInfo.setOnTouchListener(this);

        svlayerView.setVisibility(View.GONE);
    }

    private void registerClick() {
        // Looked up by id even though the same views are also bound fields; all five taps land in
        // onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_share_close).setOnClickListener(this);
        tvPlay.setOnClickListener(this);
        rlInfoBarBtn.setOnClickListener(this);
        ivArcmenuButton.setOnClickListener(this);
    }

    /**
     * 初始化title,便于快速处理.
     */
    private void initInfoBar() {
        // The shrunk width is a fixed 40 dp. The expanded width is the display width less 100 dp,
        // recomputed on each call so that a rotation picks up the new width. The bar is set to the
        // expanded width here.
        infoBarWidthShrink = DensityUtil.dip2px(mCtx, 40);

        WindowManager wm = mAct.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = llInfoBar.getLayoutParams();
        infoBarWidthExpand = width - DensityUtil.dip2px(mCtx, 100);

        lp.width = infoBarWidthExpand;
        llInfoBar.setLayoutParams(lp);
    }

    /**
     * 每次从后台唤醒,需要重新获取初始化.
     */
    private void initArcMenuData() {
        // Resets the three toggles to their defaults and redraws the matching menu icons, which
        // are found by their view tags. surfaceCreated calls it before building each new engine.
        isFlush = false;
        isNoise = true;
        isVolumn = true;

        ImageView ivNoise = (ImageView) amRoot.findViewWithTag("noise");
        updateCmdImg(isNoise, ivNoise, R.drawable.cmd_noise_on, R.drawable.cmd_noise_off);

        ImageView ivFlush = (ImageView) amRoot.findViewWithTag("flush");
        updateCmdImg(isFlush, ivFlush, R.drawable.cmd_flush, R.drawable.cmd_flush_off);

        ImageView ivVolumn = (ImageView) amRoot.findViewWithTag("volumn");
        updateCmdImg(isVolumn, ivVolumn, R.drawable.cmd_volumn, R.drawable.cmd_volumn_off);
    }

    /**
     * 初始化弧形菜单
     */
    private void initArcMenu() {
        // Dispatches on the tag string of the tapped item, so every menu child must carry a String
        // tag. Flash and mute call the engine first, then flip the local flag and icon. The noise
        // toggle changes only its own flag and icon, with no engine call.
        amRoot.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener(){
            @Override
            public void onClick(View view, int pos)
            {
                String vTag = (String) view.getTag();
                final ImageView iv = (ImageView) view;

                switch(vTag) {
                    case "share":
                        // While live, the share item opens the group picker directly; before going
                        // live it shows the share panel.
                        if (isPlay) {
                            handleChooseGroup();
                        } else {
                            rlStart.setVisibility(View.VISIBLE);
                        }

                        break;

                    case "noise":
                        isNoise = !isNoise;
                        updateCmdImg(isNoise, iv, R.drawable.cmd_noise_on, R.drawable.cmd_noise_off);
                        break;

                    case "flush":
                        // Precondition: mMediaEngine is non-null, meaning surfaceCreated has
                        // already run.
                        mMediaEngine.switchFlash();
                        isFlush = !isFlush;
                        updateCmdImg(isFlush, iv, R.drawable.cmd_flush, R.drawable.cmd_flush_off);
                        break;

                    case "volumn":
                        mMediaEngine.switchMute();
                        isVolumn = !isVolumn;
                        updateCmdImg(isVolumn, iv, R.drawable.cmd_volumn, R.drawable.cmd_volumn_off);
                        break;

                    case "camera_chg":
                        mMediaEngine.switchCamera(false, AlvotroApplication.isSpeciaCamera);					//切换摄像头
                        break;

                    default:
                        break;
                }
            }
        });

    }

    private void updateCmdImg(boolean isOn, ImageView iv, int bmpOnId, int bmpOffId) {
        if (isOn)
            iv.setImageResource(bmpOnId);
        else
            iv.setImageResource(bmpOffId);
    }

    // 分享方式选择
    private void createShareTable() {
        // Fills the share grid from getData. On a tap it builds the share content and stores it,
        // with the tapped id, in mShareInfo, then requests a preview frame. The share itself
        // happens later, in onPreviewBitmap, once that frame has been uploaded.
        getData();
        String[] from = { "image", "text" };
        // The from keys map each row's image and text entries onto the item layout's image and
        // text views, pair by pair.
        SimpleAdapter sim_adapter = new SimpleAdapter(mCtx, data_list,
                R.layout.share_item, from, new int[] { R.id.image, R.id.text });

        gvShare.setAdapter(sim_adapter);
        gvShare.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ShareData sd = new ShareData();
                sd.mediaUrl = AlvotroBiz.getShareUrl(mPlayUrl, mRid);
                sd.type = 7;
                sd.content = "视介";
                sd.title = tvTitle.getText().toString();
                sd.thumbUrl = "http://static.app.example/img/home_web/welcome_icon.png";
                sd.rid = mRid;
                sd.groupList = mJoinedGroup;

                mShareInfo.mShareData = sd;
                // SimpleAdapter reports each row's position as its id. The id here is therefore 0
                // to 6 in getData's order, matching the SHARE_ID constants that doShare switches
                // on.
                mShareInfo.mId = id;

                getScreenCopy();
            }
        });
    }

    /**
     * Carries the pending share from the grid tap to the upload callback; a second tap before the
     * upload completes overwrites it.
     */
    static class ShareInfo {
        public ShareData mShareData;
        public long mId;
    }

    ShareInfo mShareInfo = new ShareInfo();

    private List<Map<String, Object>> data_list;

    /**
     * Row order defines the ids used by doShare, so adding, removing or reordering rows must be
     * matched in the SHARE_ID constants.
     */
    private List<Map<String, Object>> getData() {
        data_list = new ArrayList<Map<String, Object>>();

        createItemData(R.drawable.share_wb, "视介好友");
        createItemData(R.drawable.share_wb_sina, "新浪微博");
        createItemData(R.drawable.share_wx, "微信好友");
        createItemData(R.drawable.share_wx_friend, "朋友圈");
        createItemData(R.drawable.share_qq, "QQ好友");
        createItemData(R.drawable.share_qq_zone, "QQ空间");
        createItemData(R.drawable.share_link, "复制链接");

        return data_list;
    }

    public static final int SHARE_ID_WB = 0;
    public static final int SHARE_ID_WB_SINA = 1;
    public static final int SHARE_ID_WX = 2;
    public static final int SHARE_ID_WX_FRIEND = 3;
    public static final int SHARE_ID_QQ = 4;
    public static final int SHARE_ID_QQZONE = 5;
    public static final int SHARE_ID_LINK = 6;


    /**
     * 分享窗口点击事件
     *
     * @param sd 分享内容
     * @param id 分享项ID
     */
    private void doShare(ShareData sd, long id) {

        // Marks a share as in progress and sets the application-wide ignore flag; the callback's
        // onComplete clears both. The share content is handed to the shared utility before
        // dispatch.
        mPlayerSwitchState = PlayerSwitchState.PLAYER_SHARE;
        AlvotroApplication.getInstance().mIsIgnoreAct = true;

        ShareUtils.ShareCallback sc = new ShareUtils.ShareCallback() {

            @Override
            public void onComplete() {
                AlvotroApplication.getInstance().mIsIgnoreAct = false;
                mPlayerSwitchState = PlayerSwitchState.PLAYER_NORMAL;
            }
        };

        ShareUtils.getInstance(mAct).setShareContent(sd);

        // Ids outside 0 to 6 fall through with no action. The first id opens the in-app group
        // picker, the last copies the link, and the rest hand the content to a share platform
        // together with the callback.
        switch ((int) id) {
            case SHARE_ID_WB: // 视介好友
                handleChooseGroup();
                break;
            case SHARE_ID_WB_SINA:   //新浪微博好友
                ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.SINA, sc);
                break;
            case SHARE_ID_WX:  //微信好友
                ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.WEIXIN, sc);
                break;
            case SHARE_ID_WX_FRIEND:  //微信朋友圈
                ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, sc);
                break;
            case SHARE_ID_QQ:  //qq
                ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.QQ, sc);
                break;
            case SHARE_ID_QQZONE:  //qq空间.
                ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.QZONE, sc);
                break;
            case SHARE_ID_LINK:
                ShareUtils.copyLinkToShare(mCtx, mPlayUrl, sd);
                break;
        }
    }

    private void createItemData(int imgId, String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", imgId);
        map.put("text", name);
        data_list.add(map);
    }

    /**
     * Returns true only when not live, after stopping and closing. While live it shows the confirm
     * dialog and returns false, leaving the outcome to that dialog.
     */
    public boolean onBackPressed() {
        boolean handled = false;

        if (isPlay)
        {
            showConfirmDlg();
        }
        else
        {
            stopLiveRecord();
            mAct.close();
            handled = true;
        }

        return handled;
    }

    /**
     * Each new surface gets a fresh engine. The flags and icons are reset, any leftover engine is
     * released, and a new one is built from the upload server, path and UUID set by initPlayUrl
     * and the live and user ids from preStartLive. init is posted 10 ms later on HandlerSurface
     * and answers there with MSG_SURFACE_CREATED.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MLog.d(TAG, "surfaceCreated");

        String mUploadTitle = "直播";

        initArcMenuData();

        if (mMediaEngine != null)
            mMediaEngine.release();

        mMediaEngine = new MediaEngine(svlayerView, 640, 480, 25, 512000, 64000,
                mUploadServer,
                STM_UPLOAD_URL,
                mUploadUuid, mUploadTitle, false,
                mIMediaEngineCallback, false, mLiveId, mUserId);

        mHandlerSurface.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reads the field when the runnable runs, so it initialises whichever engine is
                // current at that moment.
                mMediaEngine.init(mHandlerSurface, MSG_SURFACE_CREATED);
            }
        }, 10);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MLog.d(TAG, "surfaceCreated");

        // Only re-applies the camera view height; a change that happens before the engine exists
        // is ignored.
        if(mMediaEngine != null)
            mMediaEngine.SetCameraView(false, svlayerView.getHeight());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MLog.d(TAG, "surfaceDestroyed");
        // Losing the surface stops and releases capture but sends no stop message; hasVideo stays
        // true in that case so that stopOutSide can send it.
        stopRec();

        // A permission dialog still on screen is hidden and dropped.
        if (quitPermissionDialog != null) {
            quitPermissionDialog.hide();

            quitPermissionDialog = null;
        }
    }

    private MediaEngine.IMediaEngineCallback mIMediaEngineCallback = new MediaEngine.IMediaEngineCallback() {

        // Stores the rate in bytes per second; playTimeCounter shows it in kB/s on its next tick.
        @Override
        public void tellSpeed(int Bps) {
            mUploadSpeed = Bps;
        }

        // Writes the frame to a fixed file under external storage, overwriting the previous one,
        // then re-enables the screenshot button. mScreenCopyType picks the route: a share uploads
        // the file and shares once the upload finishes, while a plain screenshot is reported to
        // the server with the file path and a new task UUID.
        @Override
        public void onPreviewBitmap(Bitmap bmp) {

            Config.saveMyBitmap(Environment.getExternalStorageDirectory().getPath() + "/alvotro/screen_copy.jpg", bmp);
            String fPath = Environment.getExternalStorageDirectory().getPath() + "/alvotro/screen_copy.jpg";

            ivScreenCopy.setTag(Boolean.valueOf(true));

            if (mScreenCopyType == ScreenCopyType.SHAREURL) {
                Uploader mUploader = new Uploader(getContext());
                mUploader.uploadReceiver.register(getContext());
                mUploader.initUploaderNative(fPath, "image", new UploaderCallBack() {

                    @Override
                    public void onProgress(String uploadId, int progress) {
                    }

                    // Hides the spinner, which also ends touch interception, then shares with the
                    // stored content. Its thumbnail is replaced first when the reply parses.
                    @Override
                    public void onCompleted(String uploadId, int serverResponseCode,
                                            String serverResponseMessage) {
                        pbImgLoading.setVisibility(View.GONE);

                        Gson gs = new Gson();
                        UploadResult re = null;
                        try {
                            re = gs.fromJson(serverResponseMessage, UploadResult.class);
                        } catch (com.google.gson.JsonParseException e) {
                            re = null;
                        }
                        // The uploaded image's URL replaces the default thumbnail before sharing.
                        // A response that does not parse keeps the default thumbnail.
                        if (re != null)
                            mShareInfo.mShareData.thumbUrl = re.getMessage();

                        doShare(mShareInfo.mShareData, mShareInfo.mId);
                    }

                    // On failure only the spinner is hidden. No share happens, and mShareInfo
                    // keeps the pending content.
                    @Override
                    public void onError(String uploadId, Exception exception) {
                        pbImgLoading.setVisibility(android.view.View.GONE);
                    }
                });
            } else {
                Toast.makeText(mCtx, "截图成功", Toast.LENGTH_SHORT).show();
                UpdateScreenshot(mPlayUrl, fPath, getMyUUID());
            }
        }

        // The engine reports it is ready to play; the start message goes out only the first time.
        @Override
        public void OnReadyPlay(long context_id, long user_id) {
            Config.Log(this, " OnReadyPlay ");
            sendStartLiveMessage();
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch away from the children while a thumbnail upload is in progress, or
        // before clicks are unlocked.
        return (pbImgLoading.getVisibility() == VISIBLE) || (mbCouldClick == false) ? true : false;
    }

    /**
     * Returns true, consuming the event, for every attached view whenever the controls are shown
     * and an engine exists. For the preview this also stops the platform from turning the touch
     * into a click. A tap therefore reaches onClick only when the controls are hidden or there is
     * no engine, which is the case onClick uses to show them again.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;

        if (mPlayerMode != MODE_PLAY_HIDECONTROL && mMediaEngine != null) {

            switch (view.getId()) {
                case R.id.sv_player:
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // A single finger down arms tap-to-focus; a second finger changes the
                            // mode and cancels it.
                            move_mode = DRAG;

                            break;

                        case MotionEvent.ACTION_UP:

                            if (move_mode == DRAG) {
                                // Focus happens when the finger lifts, and only if no zoom gesture
                                // came in between.
                                mMediaEngine.focusCamera(event);
                                focusAnimation(event);
                            }

                            move_mode = NONE;
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            // The engine's -1 is treated as no zoom, and the gesture is ignored;
                            // otherwise the bar starts from the camera's current level.
                            int zoom_progress = mMediaEngine.getZoomProgress();

                            if (zoom_progress == -1) {
                                move_mode = NONE;
                                break;
                            }

                            move_mode = ZOOM;
                            prevDis = distance(event);
                            pbZoom.setProgress(zoom_progress);
                            pbZoom.setVisibility(VISIBLE);
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            if (move_mode == ZOOM) {
                                // Lifting either finger ends the zoom. The remaining finger does
                                // not resume focus handling, because the mode becomes NONE.
                                pbZoom.setVisibility(INVISIBLE);
                            }

                            move_mode = NONE;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            if (move_mode != DRAG) {
                                if (move_mode == ZOOM) {
                                    float newDist = distance(event);
                                    // scale is the ratio of the finger spacing to the previous
                                    // step. prevDis is updated before the dead-zone check, so
                                    // small steps are discarded rather than summed: going from 200
                                    // to 205 px gives 1.025, which is skipped, and 205 becomes the
                                    // new base.
                                    float scale = newDist / prevDis;
                                    prevDis = newDist;
                                    if (scale > 0.95 && scale < 1.05) {
                                        break;
                                    }
                                    // A 50% wider spread (scale 1.5) adds 50, so progress 30
                                    // becomes 80; scale 2.0 would give 130, which is clamped to
                                    // 100. The result is sent to the engine as the new zoom level.
                                    int add_progress = (int) (100 * (scale - 1));
                                    int progress = pbZoom.getProgress() + add_progress;

                                    if (progress < 0)
                                        progress = 0;

                                    if (progress > 100)
                                        progress = 100;

                                    pbZoom.setProgress(progress);
                                    mMediaEngine.setZoomProgress(progress);
                                }
                            }
                            break;
                    }
                    break;

                default:
                    break;
            }
            consumed = true;
        }

        return consumed;
    }

    @SuppressLint("FloatMath")
    private float distance(MotionEvent event) {
        // Straight-line distance between the first two pointers; callers use it only while a
        // second pointer is down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Places the focus ring at the touch point, assuming the preview is centred in the display.
     * Touch coordinates relative to the surface are shifted by the preview's offset, then the ring
     * is clamped inside the preview. For a 1920×1080 display and a 1440×1080 preview the left edge
     * is 240; a touch at x 10 with a 100 px ring gives left 200, which is raised to 240.
     */
    private void focusAnimation(MotionEvent event) {
        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int activity_w = size.x;
        int activity_h = size.y;

        int player_w = svlayerView.getWidth();
        int player_h = svlayerView.getHeight();
        int player_l = (activity_w - player_w) / 2;
        int player_t = (activity_h - player_h) / 2;
        int player_r = player_l + player_w;
        int player_b = player_t + player_h;

        int focus_center_x = (int) event.getX() + player_l;
        int focus_center_y = (int) event.getY() + player_t;
        int focus_leftMargin = focus_center_x - ivFocus.getWidth() / 2;
        int focus_topMargin = focus_center_y - ivFocus.getHeight() / 2;

        if (focus_leftMargin < player_l)
            focus_leftMargin = player_l;

        if (focus_topMargin < player_t)
            focus_topMargin = player_t;

        if (ivFocus.getWidth() + focus_leftMargin > player_r)
            focus_leftMargin = player_r - ivFocus.getWidth();

        if (ivFocus.getHeight() + focus_topMargin > player_b)
            focus_topMargin = player_b - ivFocus.getHeight();

        ivFocus.setVisibility(VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ivFocus.getWidth(), ivFocus.getHeight());

        params.topMargin = focus_topMargin;
        params.leftMargin = focus_leftMargin;

        ivFocus.setLayoutParams(params);
        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation sa = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                ivFocus.getWidth() / 2, ivFocus.getHeight() / 2);

        sa.setDuration(500);
        animationSet.addAnimation(sa);
        ivFocus.startAnimation(animationSet);
        // Hidden right after the animation starts. A parent still draws a child whose animation is
        // running, so the ring is seen during the 500 ms shrink from 1.5× and then disappears.
        ivFocus.setVisibility(INVISIBLE);
    }

    /**
     * Ignored entirely until clicks are unlocked. A tap on the preview or background while the
     * controls are hidden fades them in over one second and switches the mode when the fade ends.
     */
    @Override
    public void onClick(View view) {
        if (mbCouldClick){
            switch (view.getId()) {
                case R.id.rl_player_bk:
                case R.id.sv_player:
                    if (mPlayerMode == MODE_PLAY_HIDECONTROL) {
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(1000);

                        llPlayerInfoblock.startAnimation(animation);
                        amRoot.startAnimation(animation);
                        rlTitleBar.startAnimation(animation);

                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                autoHideCount = 0;
                                playerModeChg(MODE_PLAY_SHOWCONTROL);
                            }
                        });
                    }
                    break;

                case R.id.iv_back:
                    onBackPressed();
                    break;

                // Any running slide is cancelled first, so two timers never feed the handler at
                // once. Shrinking also pushes the current title to the server.
                case R.id.ll_infobar_shrink:
                    if (timerInfobar != null)
                        timerInfobar.cancel();

                    switch (mInfoBarState) {
                        case INFOBAR_SMALL:
                            doInfobarExpand();
                            break;

                        case INFOBAR_BIG:
                            doInfobarShrink();
                            UpdateLiveTitle(tvTitle.getText().toString());
                            break;

                        default:
                            break;
                    }
                    break;

                case R.id.id_arcmenu_button:
                    amRoot.onClick(view);
                    // Any use of the menu restarts the auto-hide count.
                    autoHideCount = 0;
                    break;

                case R.id.tv_player_live_switch:
                    // The first tap starts capture and marks the live as running; later taps ask
                    // for confirmation before ending it.
                    if(!isPlay){
                        startRec();
                        isPlay = true;
                    }
                    else
                        showConfirmDlg();
                    break;

                case R.id.rl_share_close:
                    closeShareDlg();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the live info block, starts the per-second counter, switches the button to its red
     * stop state and starts the engine, which must already exist.
     */
    private void startRec() {
        llPlayInfo.setVisibility(View.VISIBLE);
        toggleTimer(true);

        chgImg(R.drawable.cmd_stop, tvPlay);
        tvPlay.setText("直播中");
        tvPlay.setTextColor(Color.rgb(255, 0, 0));

        mMediaEngine.start();
    }

    /**
     * Can be called with no engine or when nothing is running. The size is read from the engine
     * after stop and before release, for use in the stop message. hasVideo records that a real
     * recording ended here.
     */
    private void stopRec() {
        llPlayInfo.setVisibility(View.GONE);
        toggleTimer(false);

        chgImg(R.drawable.cmd_start_live, tvPlay);
        tvPlay.setText("开始直播");
        tvPlay.setTextColor(Color.rgb(255, 255, 255));

        if (mMediaEngine != null) {
            mMediaEngine.stop();
            mLiveSize = mMediaEngine.getSize();
            mMediaEngine.release();
        }

        if (isPlay){

            hasVideo = true;

        }
        isPlay = false;


        UiUtils.keepScreenOn(mCtx, false);
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
     * size first; the icon is placed above the text.
     */
    private void chgImg(int imgId, TextView tv) {
        Resources res = getResources();
        Drawable img = res.getDrawable(imgId);
        if (img != null) {
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv.setCompoundDrawables(null, img, null, null);
        }
    }

    /**
     * 收缩title
     */
    private void doInfobarShrink() {
        // The daemon timer first fires after 50 ms and then every INFOBAR_SPEED ms. Its tasks run
        // off the UI thread, so they only post messages, and MyHandler changes the layout.
        timerInfobar = new Timer(true);
        timerInfobar.schedule(new TimerTask() {

            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = MSG_INFOBAR_SHRINK;
                handler.sendMessage(message);
            }
        }, 50, INFOBAR_SPEED);
    }

    /**
     * 展开title
     */
    private void doInfobarExpand() {
        // The title and avatar reappear before widening starts; in the shrink they disappear only
        // at the end.
        tvTitle.setVisibility(VISIBLE);
        mCImgUserIcon.setVisibility(VISIBLE);

        timerInfobar = new Timer(true);
        timerInfobar.schedule(new TimerTask() {

            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = MSG_INFOBAR_EXP;
                handler.sendMessage(message);
            }
        }, 50, INFOBAR_SPEED);
    }

    /**
     * Confirming ends the live fully (stop capture, report, close), tells the activity it ended
     * normally and finishes it. Cancelling only closes the dialog. quitDialog is kept so that
     * onPause and stopOutSide can dismiss it.
     */
    protected void showConfirmDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setMessage("确定结束该次直播吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                stopLiveRecord();

                dialog.dismiss();
                quitDialog = null;

                mAct.normalFinishLive();
                if (mAct != null)
                    mAct.finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                quitDialog = null;
            }
        });
        quitDialog = builder.create();
        quitDialog.show();
    }

    Dialog quitDialog;

    /**
     * Not cancelable, so the user has to confirm, which ends the live and finishes the activity.
     * The field lets surfaceDestroyed hide the dialog.
     */
    private void showCameraPermissionDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setMessage("无法获得相机使用权限，请先设置允许使用相机，再发起直播。");
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                stopLiveRecord();

                dialog.dismiss();
                quitPermissionDialog = null;

                if (mAct!= null)
                    mAct.finish();
            }
        });

        quitPermissionDialog = builder.create();
        quitPermissionDialog.show();
    }

    /**
     * Same flow as the camera dialog. It shares the quitPermissionDialog field, so only the latest
     * permission dialog is tracked.
     */
    private void showAudioPermissionDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setMessage("无法获得麦克风使用权限，请先设置允许使用麦克风，再发起直播。");
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                stopLiveRecord();

                dialog.dismiss();
                quitPermissionDialog = null;

                if (mAct != null)
                    mAct.finish();
            }
        });
        quitPermissionDialog = builder.create();
        quitPermissionDialog.show();
    }

    Dialog quitPermissionDialog;

    /**
     * Hides the share panel and shows the controls again.
     */
    private void closeShareDlg() {
        rlStart.setVisibility(View.GONE);
        playerModeChg(MODE_PLAY_SHOWCONTROL);
    }

    /**
     * 返回时间信息(时:分:秒)
     */
    public String showTimeCount(long time) {
        // Splits milliseconds into hours, minutes and seconds, and zero-pads each part by
        // prefixing "0" and keeping the last two characters. 3723000 ms gives 1 h, 2 min and 3 s,
        // shown as 01:02:03. Values of 360000000 ms (100 hours) or more, which would need three
        // hour digits, show all zeros.
        String s = null;
        if (time >= 360000000) {
            s = "00:00:00";
        } else {
            long hourc = time / (60 * 1000 * 60);
            String hour = "0" + hourc;
            hour = hour.substring(hour.length() - 2, hour.length());

            long minuec = (time - hourc * 60 * 1000 * 60) / (60 * 1000);
            String minue = "0" + minuec;
            minue = minue.substring(minue.length() - 2, minue.length());

            long secc = (time - hourc * 60 * 1000 * 60 - minuec * 60 * 1000) / (1000);
            String sec = "0" + secc;
            sec = sec.substring(sec.length() - 2, sec.length());
            s = hour + ":" + minue + ":" + sec;
        }
        return s;
    }

    /**
     * Re-posts itself first, so it keeps firing about once a second until toggleTimer removes it.
     * Elapsed time is measured on the wall clock against startTime, so a delayed tick does not
     * make the display drift. The dot toggles on each tick, giving a two-second blink cycle.
     */
    @SuppressLint("DefaultLocale")
    Runnable playTimeCounter = new Runnable() {
        public void run() {
            handler.postDelayed(this, 1000);
            timeDuration = System.currentTimeMillis() - startTime;
            String content = showTimeCount(timeDuration);
            tvTime.setText(content);

            // 闪烁指示灯,提示正在直播.
            if (ivRedDot.getVisibility() == VISIBLE)
                ivRedDot.setVisibility(INVISIBLE);
            else if (ivRedDot.getVisibility() == INVISIBLE)
                ivRedDot.setVisibility(VISIBLE);

            autoHideCount++;
            // Tests equality, not ≥, so the fade fires once; the counter keeps climbing until a
            // click resets it.
            if (autoHideCount == 5) {
                autoHideControl();
            }

            // Integer division: 51200 B/s shows as 50 kB/s, and anything under 1024 shows as 0.
            int upSpeed_k = mUploadSpeed/1024;
            tvUploadSpeed.setText("上传：" + upSpeed_k + "kB/秒");
        }
    };

    /**
     * Starting resets the display and the auto-hide count and takes a new startTime. Stopping only
     * removes the pending tick and leaves timeDuration at its last value.
     */
    private void toggleTimer(boolean isStart) {
        if (isStart) {
            tvTime.setText("00:00:00");
            autoHideCount = 0;
            startTime = System.currentTimeMillis();
            handler.post(playTimeCounter);
        } else {
            handler.removeCallbacks(playTimeCounter);

        }
    }

    /**
     * Fades the controls out over one second and switches to hidden mode at the end, which also
     * stops onTouch from handling gestures.
     */
    private void autoHideControl() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        llPlayerInfoblock.startAnimation(animation);
        amRoot.startAnimation(animation);
        rlTitleBar.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                playerModeChg(MODE_PLAY_HIDECONTROL);
            }
        });
    }

    private String getMyUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    // 发送直播开始消息
    private void sendStartLiveMessage() {

        // One-shot: isRealStart is cleared before the call, so a second OnReadyPlay does nothing
        // until initPlayUrl arms it again.
        if (isRealStart == true) {
            isRealStart = false;
            top.StartLive((int)mLiveId, mUserId);
        }
    }

    // 发送直播结束状态
    private void sendStopLiveMessage() {

        // The duration is the last value playTimeCounter computed and the size is the one read in
        // stopRec, so stopRec has to run first. The live id is narrowed to int by the cast.
        top.LiveEndInfo liveEndInfo = new top.LiveEndInfo();
        liveEndInfo.url = mPlayUrl;
        liveEndInfo.duration = timeDuration;
        liveEndInfo.liveSize =  mLiveSize;
        liveEndInfo.liveId = (int)mLiveId;
        liveEndInfo.userId = mUserId;

        top.StopLive(liveEndInfo);
    }

    /**
     * Hides the preview, which lets the platform destroy its surface, then rotates the screen
     * back, stops receiving JS API calls and turns off the orientation hints.
     */
    public void closeLiveHostView()
    {
        svlayerView.setVisibility(View.GONE);
        UiUtils.rotateScreen(mAct);
        JsApiManagement.unRegisterCaller(this);
        mOrientationEventListener.disable();
    }

    public void ReturnLiveUrl(String url) // 通知服务器直播地址
    {
        // Reports the play URL. The reply's resource id is stored and used to subscribe to that
        // resource's notifications. The first callback ignores its result; the second parses the
        // "message" object of each 200 reply into LiveInfoData for updateLiveInfo.
        top.ReturnLiveUrl(url, (int)mLiveId, mUserId,  new ResCallback() {

            @Override
            public void call(long rid) {
                mRid = rid;
                NJSWrapper.getSingleton().getController().openResourceNotification(NJSWrapper.getSingleton().getUid(), mRid,
                        new Callback() {
                            @Override
                            public void call(Object err, com.alvotro.njs.Message data) {
                                if(200 == data.getCode()){
                                }
                            }
                        },
                        new Callback() {
                            @Override
                            public void call(Object err, com.alvotro.njs.Message data) {
                                if(200 == data.getCode()){
                                    updateLiveInfo(JSON.parseObject(data.getBody().getJSONObject("message").toString(), LiveInfoData.class));
                                }
                            }
                        });
            }
        });
    }

    public void UpdateLiveTitle(String title) {
        // Without a connection the title change is dropped, not queued.
        boolean isNetworkOn = NetWorkUtils.isNetWorkConnection(mCtx);
        if (isNetworkOn) {
            top.UpdateLiveTitle(title);
        }
    }

    public void updateLiveInfo(final LiveInfoData data) {
        // Posting lets any thread call this method; the updates run on mHadler's looper. A null
        // title keeps the current one, the counts are always overwritten, and a non-positive rid
        // keeps mRid.
        mHadler.post(new Runnable() {
            @Override
            public void run() {
                if(data.getTitle() != null) {
                    tvTitle.setText(data.getTitle());
                }
                tvThumbNumber.setText(String.valueOf(data.getThumbupCount()));
                tvUserNumber.setText(String.valueOf(data.getViewerCount()));
                tvCommentNumber.setText(String.valueOf(data.getCommentCount()));

                if(data.getRid() > 0){
                    mRid = data.getRid();
                }
            }
        });

    }

    /**
     * UPDATEPIC reports a screenshot to the server; SHAREURL uploads it as a share thumbnail.
     */
    enum ScreenCopyType {UPDATEPIC, SHAREURL};
    ScreenCopyType mScreenCopyType;

    /**
     * Called through the binder's debounced listener. Offline it only shows a toast. Online it
     * requests one preview frame, unless the tag shows that a request is still pending.
     */
    @OnClick(R.id.iv_screen_copy)
    public void onClickScreenCopy() {
        if (NetWorkUtils.isNetWorkConnection(mCtx)) {
            boolean isClickable = (Boolean) ivScreenCopy.getTag();
            if (isClickable) {
                mScreenCopyType = ScreenCopyType.UPDATEPIC;
                ivScreenCopy.setTag(Boolean.valueOf(false));

                mMediaEngine.setBitmapCallbackSignal();
            }
        } else {
            Toast.makeText(mCtx, "无网状态下暂不支持截屏", Toast.LENGTH_LONG).show();
        }
    }

    public void UpdateScreenshot(String liveUrl, String screenshotLink, String taskId) {
        top.UpdateScreenshot(liveUrl, screenshotLink, taskId, (int)mLiveId, mUserId, 0, 0);
    }

    /**
     * Ends the live as a whole: stops capture, reports it and closes the view.
     */
    public void Destroy() {
        stopLiveRecord();
    }

    /**
     * isPlayStop first records whether capture was running. A visible, running live is ended
     * completely rather than paused, and a pending quit dialog is dismissed.
     */
    public void onPause() {
        isPlayStop = isPlay;

        UiUtils.keepScreenOn(mCtx, false);
        if(this.getVisibility() == VISIBLE && isPlay)
        {
            stopLiveRecord();
            isPlayStop = true;
        }

        if(quitDialog != null)
        {
            quitDialog.dismiss();
            quitDialog = null;
        }
    }

    /**
     * Sends the stop message for a recording that ended without one, broadcasting the finish
     * action when asked. It returns whether a live was running at the last pause.
     */
    public boolean stopOutSide(boolean isFromMainActivity) {

        if(hasVideo){
            stopLiveRecordFromOut();

            if (isFromMainActivity) {
                Intent intent = new Intent();
                intent.setAction("live_finish_by_outside");
                getContext().sendBroadcast(intent);
            }
            hasVideo = false;
        }

        if(quitDialog != null)
        {
            quitDialog.dismiss();
            quitDialog = null;

        }

        return isPlayStop;
    }

    public void onResume() {
        if(this.getVisibility() == VISIBLE)
            UiUtils.keepScreenOn(mCtx, true);
    }

    public long getPlayTime() {
        return this.timeDuration;
    }

    /**
     * The spinner shown here also blocks touches through onInterceptTouchEvent until the upload
     * callback hides it.
     */
    private void getScreenCopy() {

        pbImgLoading.setVisibility(View.VISIBLE);
        mMediaEngine.setBitmapCallbackSignal();
        mScreenCopyType = ScreenCopyType.SHAREURL;

    }

    // 获取上传服务的url
    private String mServerUrl;
    private String mJsonUploadServer = null;
    private Object mGetUploadUrlSyncObj = new Object();
    private boolean mGetUploadUrlDone = false;

    /**
     * Fetches the server JSON on a worker thread and blocks the caller for up to 30 s, or until the
     * fetch is done. On timeout or error it returns an empty string, or whatever was read so far. The result field is not
     * volatile and is read without the lock.
     */
    public String GetUploadServer(String s_url) {

        mServerUrl = s_url;
        // Cleared before the worker starts, so a failed fetch returns an empty string instead of
        // an older reply.
        mJsonUploadServer = "";
        synchronized(mGetUploadUrlSyncObj) {
            mGetUploadUrlDone = false;
        }

        new Thread() {
            @Override
            public void run() {

                HttpURLConnection mHttpURLConnection = null;

                try {
                    URL url = new URL(mServerUrl);
                    mHttpURLConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                    // This limits only the connect step; the caller still stops waiting after 30 s
                    // in total.
                    mHttpURLConnection.setConnectTimeout(30000);

                    InputStream is = mHttpURLConnection.getInputStream();

                    InputStreamReader isr = new InputStreamReader(is,  "utf-8");

                    BufferedReader br = new BufferedReader(isr);
                    while (true) {
                        String sl = br.readLine();
                        if (sl == null) {
                            break;
                        }
                        // Lines are joined without separators, so the returned text has no line
                        // breaks.
                        mJsonUploadServer += sl;
                    }
                    br.close();
                    is.close();



                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mHttpURLConnection != null) {
                        mHttpURLConnection.disconnect();
                    }

                    synchronized(mGetUploadUrlSyncObj) {
                        // notifyAll runs in finally so the waiter wakes on failure too; the done
                        // flag covers a fetch that ends before the wait starts.
                        mGetUploadUrlDone = true;
                        mGetUploadUrlSyncObj.notifyAll();
                    }
                }
                Config.Log(this, "uploadUrl mUploadUrl = " + mJsonUploadServer);
            }
        }.start();

        synchronized(mGetUploadUrlSyncObj) {
            try {
                // The loop waits again with the time left after an early wake-up, and skips
                // waiting entirely if the worker has already set the done flag.
                long deadline = System.currentTimeMillis() + 30000;
                long remain = 30000;
                while (!mGetUploadUrlDone && remain > 0) {
                    mGetUploadUrlSyncObj.wait(remain);
                    remain = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and whatever has been read so far is returned.
                e.printStackTrace();
            }
        }

        return mJsonUploadServer;
    }

    /**
     * Order matters: stopRec fixes the size and stops the counter before the stop message reads
     * them, and the view closes last.
     */
    private void stopLiveRecord() {
        stopRec();
        sendStopLiveMessage();
        closeLiveHostView();

        hasVideo = false;
    }

    /**
     * Unlike stopLiveRecord, this runs stopRec only while capture is still running. A recording
     * already stopped by surfaceDestroyed keeps its recorded size and is simply reported.
     */
    private void stopLiveRecordFromOut(){
        if(isPlay)
            stopRec();

        sendStopLiveMessage();

        hasVideo = false;
        closeLiveHostView();
    }

    /** 动画模拟镜头打开 */
    public void showCamMaskAnim() {
        // Slides the top half up and the bottom half down by 60% of the parent height over 500 ms,
        // then removes the whole mask when the bottom slide ends.
        ivTop.clearAnimation();
        Animation animTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -0.6f);
        animTop.setDuration(500);
        ivTop.startAnimation(animTop);

        ivBottom.clearAnimation();
        Animation animBottom = new TranslateAnimation
                (Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0.6f);
        animBottom.setDuration(500);

        ivBottom.startAnimation(animBottom);
        animBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCamMask.setVisibility(android.view.View.GONE);
            }
        });
    }

    /**
     * For UPDATE_LIVE_INFO the first argument must be a LiveInfoData; other names are ignored.
     */
    @Override
    public void callJSApi(JsApiManagement.ApiName name, Object... datas) {
        switch(name)
        {
            case BACK_PRESSED:
                onBackPressed();
                break;

            case UPDATE_LIVE_INFO:
                LiveInfoData data = (LiveInfoData) datas[0];
                updateLiveInfo(data);
                break;
        }

    }

    /**
     * Shows a hint to turn the phone, based on its angle. From 81 to 99 the hint is flipped 180°,
     * from 171 to 189 it is rotated 90°, and from 0 to 9 or 351 to 359 it is rotated −90°. From
     * 261 to 279, and at every other value from 10 to 350, it is hidden.
     */
    private void handleAppGravitySensor() {
        mOrientationEventListener = new OrientationEventListener(mAct,
                SensorManager.SENSOR_DELAY_NORMAL) {


            @Override
            public void onOrientationChanged(int orientation) {
                String noteStr = null;


                // ORIENTATION_UNKNOWN is -1, below 10, so it is tested first; otherwise it would
                // fall into the last branch and show a hint for a phone lying flat.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    //手机平放
                    MLog.d("Orientation", "手机平放,orientation = " + orientation);
                }else if(orientation >= 10 && orientation <= 350){
                    if (orientation < 100 && orientation > 80) {
                        //手机左边向上
                        rl_rotate_info.setRotation(180);
                        noteStr = "把手机倒过来，观众观看效果更佳哦";
                        ivPhoneRotate.setImageResource(R.drawable.phone_rotate_down);
                        MLog.d("Orientation", "手机左边向上,orientation = " + orientation);
                    } else if (orientation < 190 && orientation > 170) {
                        //手机底边向上
                        rl_rotate_info.setRotation(90);
                        noteStr = "把手机横过来，观众观看效果更佳哦";
                        ivPhoneRotate.setImageResource(R.drawable.phone_rotate_right);
                        MLog.d("Orientation", "手机底边向上,orientation = " + orientation);
                    } else if (orientation < 280 && orientation > 260) {
                        //手机右边向上
                        MLog.d("Orientation", "手机右边向上,orientation = " + orientation);
                    }
                } else {
                    //手机顶部向上
                    rl_rotate_info.setRotation(-90);
                    noteStr = "把手机横过来，观众观看效果更佳哦";
                    ivPhoneRotate.setImageResource(R.drawable.phone_rotate_left);
                    MLog.d("Orientation", "手机顶部向上,orientation = " + orientation);
                }

                // Any branch that set a note shows the panel; all the others, including the flat
                // case, hide it.
                if(noteStr != null){
                    rl_rotate_info.setVisibility(VISIBLE);
                    tvPhoneRotate.setText(noteStr);
                }else{
                    rl_rotate_info.setVisibility(GONE);
                }
            }
        };

        mOrientationEventListener.enable();
    }

}
