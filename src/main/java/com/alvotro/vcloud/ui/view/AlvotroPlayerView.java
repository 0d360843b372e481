/*
 * Hosts a video player on a SurfaceView inside a WebContentActivity, with play and pause, seeking,
 * orientation switching, auto-hiding controls, thumbs-up and a share grid. setPlayerData supplies
 * the url, and playback starts once the surface exists. Surface callbacks, VPlayer notifications
 * and a Handler drive everything else through shared flags (isPlay, isPaused, isExit) and time
 * fields (mCurTime, mDurTime, mResumeTime). Two self-reposting runnables refresh the time display
 * and count down to hiding the controls. The web page reaches the view through callJSApi, and
 * thumbs-up changes go back to the page as javascript: urls loaded into mWebView.
 */
package com.alvotro.vcloud.ui.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanteMex.lib.util.DensityUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvotro.av.utils.Config;
import com.alvotro.player.VPlayer;
import com.alvotro.player.VPlayerListener;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.util.ShareToGroupFrag;
import com.alvotro.util.ShareUtils;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.entity.LiveInfoData;
import com.alvotro.vcloud.ui.data.PlayerData;
import com.alvotro.vcloud.ui.data.ShareData;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlvotroPlayerView extends RelativeLayout implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, JsApiHandler {
    public static final String TAG = "VideoPlayerView";
    /**
     * Records whether the views in mAutoHideViewGroup are shown or hidden; it is only set through
     * playerModeChg.
     */
    enum PlayerMode {
        MODE_PLAY_HIDECONTROL, MODE_PLAY_SHOWCONTROL
    }

    /**
     * Item ids of the share grid. SimpleAdapter reports each item's position as its id, so these
     * values must equal the order in which getData adds the items.
     */
    public static final int SHARE_ID_WB = 0;
    public static final int SHARE_ID_WB_SINA = 1;
    public static final int SHARE_ID_WX = 2;
    public static final int SHARE_ID_WX_FRIEND = 3;
    public static final int SHARE_ID_QQ = 4;
    public static final int SHARE_ID_QQZONE = 5;
    public static final int SHARE_ID_LINK = 6;

    @Bind(R.id.live_player)
    SurfaceView mSvPlayerView;

    @Bind(R.id.tv_time)
    TextView tvTime;

    @Bind(R.id.seekbar_vert)
    SeekBar mSeekBarV;
    @Bind(R.id.seekbar_hori)
    SeekBar mSeekBarH;

    @Bind(R.id.iv_play)
    ImageView ivPlay;

    @Bind(R.id.tv_share)
    TextView tvShare;

    @Bind(R.id.control_bar)
    RelativeLayout controlBar;

    @Bind(R.id.pb_waiting)
    ProgressBar pbWaiting;

    @Bind(R.id.iv_share_close)
    ImageView ivShareClose;

    @Bind(R.id.rl_share_close)
    RelativeLayout rlShareClose;

    @Bind(R.id.ll_share)
    LinearLayout llShare;

    @Bind(R.id.rl_webview_loading)
    RelativeLayout mLoading;

    @Bind(R.id.gv_share)
    GridView gvShare;

    @Bind(R.id.rl_start)
    RelativeLayout rlStart;

    @Bind(R.id.title_bar)
    RelativeLayout mRlTitle;

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.ll_info_bar)
    LinearLayout llInfoBar;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_thumb_number)
    TextView tvThumbNumber;
    @Bind(R.id.tv_user_number)
    TextView tvUserNumber;
    @Bind(R.id.tv_comment_number)
    TextView tvCommentNumber;
    @Bind(R.id.ll_user_number)
    LinearLayout llUserNumVert;
    @Bind(R.id.tv_user_number_vertical)
    TextView tvUserNumberVert;
    @Bind(R.id.iv_thumbup)
    ImageView ivThumbup;

    @Bind(R.id.tv_time_played)
    TextView tvTimePlayed;

    @Bind(R.id.tv_time_total)
    TextView tvTimeTotal;

    @Bind(R.id.iv_fullscreen)
    ImageView ivFullScreen;

    @Bind(R.id.tv_net_speed)
    TextView tvNetSpeed;

    private Context mCtx;
    /**
     * This is the hosting activity. initView casts the constructor context to it, so the view can
     * only be created from a WebContentActivity.
     */
    private WebContentActivity mAct;

    private String mGroups;// 用于分享到组
    private long mRid;// 用于分享到组

    private boolean isPlay = false;
    private boolean isPaused = false;
    /**
     * Set when stopPlayerEx stops a playing player. The end-of-play notification then frees the
     * player, instead of leaving it allocated.
     */
    private boolean isExit = false;

    private VPlayer mVPlayer;
    private String mPlayUrl = null;
    /**
     * Total length as last reported by the player (message 15). updateTime divides it by 1000 to
     * get seconds.
     */
    private int mDurTime;
    /**
     * Latest position, from message 14 or from a seek. onPause copies it into mResumeTime.
     */
    private double mCurTime;
    /**
     * Position that startPlay prepares from. A non-zero value also makes the message 5 handler
     * pause right after preparation. handlePlayBtn clears it, so a button press never triggers
     * that pause.
     */
    private double mResumeTime;
    /**
     * False means a surface refresh is pending. startPlay and onConfigurationChanged clear it, and
     * the next global layout pass calls UpdateVideoSurface once and sets it back to true.
     */
    private boolean updateSurfaceLock = true;
    /**
     * Orientation the user picked with the fullscreen button: 1 after a portrait request, 2 after
     * a landscape one, 0 otherwise. The orientation listener compares it with the sensed device
     * orientation.
     */
    public int mRotateType = 0;
    /**
     * Current Configuration orientation; the initial 1 equals ORIENTATION_PORTRAIT. The back
     * button and BACK_PRESSED both branch on it.
     */
    private int mOritation = 1;
    public WebView mWebView;
    /**
     * Switched to PLAYER_SHARE when a share item is clicked, and back to PLAYER_NORMAL by the
     * share callback.
     */
    public LiveHostView.PlayerSwitchState mPlayerSwitchState = LiveHostView.PlayerSwitchState.PLAYER_NORMAL;

    private PlayerData mPlayerData;
    /**
     * Holds 0 or 1 and picks the thumbs-up icon. thumbClick toggles it; onClickThumbup sets it
     * from the page.
     */
    private int thumbupType;

    /**
     * Created on the thread that constructs the view, so posted runnables run there. Both timers
     * and the loading-overlay updates go through it.
     */
    private Handler handler = new Handler();

    /**
     * Set when the surface is created; until then startPlay returns early.
     */
    SurfaceHolder mHolder;

    OrientationEventListener mOrientationEventListener;

    /**
     * 记录时间
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            // Reposts itself every 500 ms until stopUpdateTime removes it. The first run comes
            // 1000 ms after startUpdateTime.
            handler.postDelayed(runnable, 500);
        }
    };

    /**
     * Rows for the share grid adapter, filled by getData in display order.
     */
    private List<Map<String, Object>> data_list;

    // 以下为自动隐藏UI代码
    private int autoHideCount = 0;

    Runnable playTimeCounter = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself before counting, so it keeps firing every second until
            // updatePlayerState removes it. The hide fires only when the count is exactly 5. Later
            // ticks do nothing until updatePlayerState, onConfigurationChanged or showHideControl
            // resets the count to 0.
            handler.postDelayed(this, 1000);
            autoHideCount++;
            if (autoHideCount == 5) {// 5秒隐藏时间
                autoHideControl();
            }
        }
    };
    /**
     * Views faded by the auto-hide. updateAutoHideViewGroup rebuilds the list for each
     * orientation.
     */
    ArrayList<View> mAutoHideViewGroup = new ArrayList<View>();
    PlayerMode mPlayerMode;

    /**
     * The other two constructors chain here, so initView runs once per instance.
     */
    public AlvotroPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AlvotroPlayerView(Context context) {
        this(context, null);
    }

    public AlvotroPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initView(final Context context) {
        // Inflating into this view must come before ButterKnife.bind, which requires every bound
        // id to exist. createShareTable and initPlayerView then rely on the bound fields.
        LayoutInflater.from(context).inflate(R.layout.view_live_player, this);
        ButterKnife.bind(this);

        // Throws ClassCastException if the context is not a WebContentActivity.
        mAct = (WebContentActivity) context;
        mCtx = context;

        LayoutInflater inflate = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSeekBarV.setOnSeekBarChangeListener(this);
        mSeekBarH.setOnSeekBarChangeListener(this);

        ivPlay.setOnClickListener(this);
        ivFullScreen.setOnClickListener(this);

        tvShare.setOnClickListener(this);
        rlShareClose.setOnClickListener(this);

        mSvPlayerView.setOnClickListener(this);

        ivThumbup.setOnClickListener(this);

        ivBack.setOnClickListener(this);

        // The loading overlay starts hidden. Only a loading-start notification from the player
        // shows it again.
        mLoading.setVisibility(View.GONE);
        createShareTable();
        initPlayerView();

        handleAppGravitySensor();

        // Starts with the portrait set of auto-hide views, matching the initial value of
        // mOritation.
        updateAutoHideViewGroup(Configuration.ORIENTATION_PORTRAIT);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass but refreshes the video surface only once each
                        // time updateSurfaceLock is cleared. That way a size change from rotation
                        // reaches the player after the new layout is in place.
                        if (!updateSurfaceLock) {
                            if (mVPlayer != null) {
                                Config.Log(this, "addOnGlobalLayoutListener mVPlayer.UpdateVideoSurface() begin");
                                mVPlayer.UpdateVideoSurface();
                                Config.Log(this, "addOnGlobalLayoutListener mVPlayer.UpdateVideoSurface() end");
                            }
                            Log.e("getViewTreeObserver", "w = " + getWidth());
                            updateSurfaceLock = true;
                        }
                    }
                });
    }

    private void handleAppGravitySensor() {

        mOrientationEventListener = new OrientationEventListener(mAct, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Maps sensor degrees to 1 (portrait) or 2 (landscape) only within 10 degrees of
                // an axis. For example, 5, 355 and 175 give 1, and 90 and 270 give 2. Values like
                // 45, or the unknown value -1, give 0, which never matches a mRotateType set by
                // the fullscreen button.
                int oritation = 0;
                if (orientation == -1) {
                } else if ((orientation < 10) || (orientation > 350)) {
                    oritation = 1;    //1：竖
                } else if ((orientation < 100) && (orientation > 80)) {
                    oritation = 2;
                } else if ((orientation < 190) && (orientation > 170)) {
                    oritation = 1;
                } else if ((orientation < 280) && (orientation > 260)) {
                    oritation = 2;
                }
                // When auto-rotate is off in system settings, every sensor event locks the
                // activity to its current orientation.
                int STATUS_ROTATION = getRotationStatus(mCtx);
                if (STATUS_ROTATION == 0) {
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    return;
                }
                // Once the device reaches the orientation chosen with the fullscreen button,
                // control goes back to the sensor. For example, after a landscape request
                // mRotateType is 2, and a reading of 90 releases the lock.
                if (getVisibility() == View.VISIBLE) {
                    if (mRotateType == oritation) {
                        mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                }
            }
        };
        mOrientationEventListener.enable();
    }

    /**
     * Returns the system auto-rotate setting. If the setting is missing it returns 0, which the
     * listener treats like auto-rotate off.
     */
    private int getRotationStatus(Context context) {
        int status = 0;
        try {
            status = android.provider.Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Syncs the play icon and the auto-hide timer with isPlay and isPaused. Only the
     * playing-and-not-paused state restarts the countdown from 0; the other states stop it, so the
     * controls stay visible while paused or stopped.
     */
    private void updatePlayerState() {
        if (isPlay) {
            if (isPaused) {
                ivPlay.setImageResource(R.drawable.play_start);
                handler.removeCallbacks(playTimeCounter);
            } else {
                ivPlay.setImageResource(R.drawable.pause);
                // 自动隐藏代码------------
                autoHideCount = 0;
                handler.post(playTimeCounter);
            }
        } else {
            ivPlay.setImageResource(R.drawable.play_start);
            handler.removeCallbacks(playTimeCounter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                WebContentActivity act = (WebContentActivity) mCtx;
                // In landscape, back rotates the screen instead of leaving. Only in portrait does
                // it hand the press to the activity.
                if (mOritation == Configuration.ORIENTATION_LANDSCAPE) {
                    UiUtils.rotateScreen(mCtx);
                } else if (mOritation == Configuration.ORIENTATION_PORTRAIT) {
                    act.onBackPressed();
                }
                break;
            case R.id.rl_share_close:
                rlStart.setVisibility(View.GONE);
                break;
            case R.id.iv_thumbup:
                thumbClick();
                break;
            // tv_share opens the share panel rlStart and rl_share_close closes it. Rotating to
            // portrait also hides it.
            case R.id.tv_share:
                rlStart.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_play:
                handlePlayBtn();
                break;
            case R.id.live_player:
                showHideControl();
                break;
            case R.id.iv_fullscreen:
                // 以下代码进行旋转
                WebContentActivity wAct = (WebContentActivity) mCtx;
                UiUtils.rotateScreen(wAct, mOritation);
                // mRotateType comes from the orientation the activity requests after rotateScreen:
                // 1 for portrait, 2 for landscape, otherwise 0. The orientation listener uses it
                // to release the lock once the device matches.
                mRotateType = 0;
                if (wAct.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mRotateType = 1;
                }
                if (wAct.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mRotateType = 2;
                }
                break;
        }
    }

    private void handlePlayBtn() {
        // Clearing mResumeTime first stops the message 5 handler from pausing playback the user
        // just started.
        mResumeTime = 0;
        if (isPlay) {
            switchPlayOff();
        } else {
            switchPlayOn();
        }
    }

    private void switchPlayOff() {
        Config.Log(this, "onClick mVPlayer.Pause() begin");
        mVPlayer.Pause();
        Config.Log(this, "onClick mVPlayer.Pause() end");

        // Pause is requested first, then the state is read back. isPaused becomes true only when
        // GetState returns 3, and is cleared otherwise; updatePlayerState then refreshes the icon
        // and timer from it.
        if (mVPlayer.GetState() == 3)
            isPaused = true;
        else
            isPaused = false;

        updatePlayerState();
    }

    private void switchPlayOn() {
        Config.Log(this, "onClick mVPlayer.Prepare() begin");
        // Prepares from position 0 and marks the player as playing. The icon is refreshed later,
        // when the message 5 handler runs updatePlayerState because mResumeTime is 0.
        mVPlayer.Prepare(mPlayUrl, 0, true);
        Config.Log(this, "onClick mVPlayer.Prepare() end");
        isPlay = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps the 0–100 progress scale written by updateTime onto the player's duration. With a
        // duration of 200000 and progress 25, the seek goes to 50000. mCurTime is set at once, so
        // the next display tick already shows the new position.
        int seekTime = (int) ((double) mVPlayer.GetDuration() * seekBar.getProgress() / 100d);
        mCurTime = seekTime;
        Config.Log(this, "onStopTrackingTouch mVPlayer.SeekTo() begin");
        mVPlayer.SeekTo(seekTime);
        Config.Log(this, "onStopTrackingTouch mVPlayer.SeekTo() end");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    private void startPlay() {
        // Playback needs both a url and a surface. setPlayerData supplies the url and
        // surfaceCreated supplies the holder; whichever arrives second starts playback.
        if (mPlayUrl == null || mHolder == null)
            return;
        MLog.d(TAG, "surfaceCreated mVPlayer.SetVideoSurface() begin");

        if (mVPlayer == null) {
            newPlayer();
            MLog.d(TAG, "mVPlayer = null");
        }
        // The surface must be attached before Prepare. The surface lock is cleared right after, so
        // the next layout pass refreshes it again.
        mVPlayer.SetVideoSurface(mHolder.getSurface());
        Config.Log(this, "surfaceCreated mVPlayer.SetVideoSurface() begin");

        // 下一次布局时刷新视频surface
        updateSurfaceLock = false;
        Config.Log(this, "play url : " + mPlayUrl);
        Config.Log(this, "surfaceCreated mVPlayer.Prepare() begin mResumeTime = " + mResumeTime);
        // Prepares at mResumeTime, which is non-zero after onPause. In that case the message 5
        // handler then pauses at that position.
        mVPlayer.Prepare(mPlayUrl, mResumeTime, true);
        Config.Log(this, "surfaceCreated mVPlayer.Prepare() end");
        isPlay = true;
        updatePlayerState();

        // Starts the time display; stopPlay is what stops it.
        startUpdateTime();
    }

    public void initPlayerView() {
        // Registers the surface callbacks and creates the player up front, so the player exists
        // before the surface arrives.
        mSvPlayerView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MLog.d(TAG, "surfaceCreated");
                mHolder = holder;
                startPlay();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                MLog.d(TAG, "surfaceChanged");
                // Reattaches the surface after a size or format change, but only if a player
                // exists.
                if (holder != null && mVPlayer != null)
                    mVPlayer.SetVideoSurface(holder.getSurface());
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                MLog.d(TAG, "surfaceDestroyed");
                // Losing the surface stops or frees the player. A new surface runs startPlay
                // again, using the saved mResumeTime.
                stopPlayerEx();
            }
        });

        newPlayer();
    }

    public void onPause() {
        MLog.d(TAG, "onPause");

        UiUtils.keepScreenOn(mCtx, false);
        // The position is saved before pausing, so a later startPlay prepares at that point.
        mResumeTime = mCurTime;
        if (mVPlayer != null) {
            switchPlayOff();
        }
    }

    public void onResume() {
        MLog.d(TAG, "onResume");

        UiUtils.keepScreenOn(mCtx, true);

        // Recreates the player if stopPlayerEx freed it. Playback itself restarts from
        // surfaceCreated.
        newPlayer();
    }

    /**
     * Creates the player only when none exists, so repeated calls from initView, onResume and
     * startPlay don't leak instances. The player keeps its working data under "alvotro" on external
     * storage.
     */
    private void newPlayer() {
        String app_sd_dir = Environment.getExternalStorageDirectory()
                .toString()
                + "/alvotro";

        if (mVPlayer == null) {
            Config.Log(this, "mVPlayer.new begin");
            mVPlayer = new VPlayer(app_sd_dir, 0);
            Config.Log(this, "mVPlayer.new end");

            // Each notification is handled in two passes. The switch below acts per message and
            // posts UI work; a second runnable on handler then toggles the loading overlay for
            // messages 1 and 3. The branches that post through mWebView need setPlayerData to have
            // assigned it.
            mVPlayer.SetListener(new VPlayerListener() {
                @Override
                public void Notify(final int msg, final int ext1, final int ext2) {
                    Config.Log(this, "VPlayer notify msg = " + msg + " ext1 = "
                            + ext1 + " ext2 = " + ext2);

                    switch (msg) {
                        case 3: // 加载结束
                            Config.Log(this, "VP_MSG_LOADING_END mVPlayer.Play begin");
                            // Playback starts as soon as loading ends, without a separate call
                            // from the UI.
                            mVPlayer.Play();
                            Config.Log(this, "VP_MSG_LOADING_END mVPlayer.Play end");
                            break;
                        case 17: // 网速
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // ext1 is divided by 1024 using integer division, so 153600
                                    // shows as 150kB/s and any value under 1024 shows as 0.
                                    String sp = String.valueOf(ext1 / 1024);

                                    tvNetSpeed.setText(sp + "kB/s");
                                }
                            });
                            break;
                        case 6: // 连接失败
                        case 7: // 播放结束
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg == 6) {
                                        Toast.makeText(mCtx, "连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
                                    }
                                    // The player is freed here only when stopPlayerEx had stopped
                                    // it while playing. Otherwise the instance is kept for the
                                    // next Prepare.
                                    if (isExit) {
                                        Config.Log(this, "VP_MSG_PLAY_END mVPlayer.Free() begin");
                                        mVPlayer.Free();
                                        Config.Log(this, "VP_MSG_PLAY_END mVPlayer.Free() end");
                                        mVPlayer = null;
                                    }
                                    isPlay = false;
                                    isPaused = false;
                                    isExit = false;
                                    // Both seek bars and the position are reset, so the display
                                    // starts from zero on the next play.
                                    mSeekBarH.setProgress(0);
                                    mSeekBarV.setProgress(0);
                                    mCurTime = 0;
                                    updatePlayerState();
                                }
                            });
                            break;
                        case 5:
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A zero mResumeTime means a normal start, so only the icon
                                    // and timer are refreshed. A saved position means the player
                                    // was prepared there after onPause, so it is paused at once
                                    // and the saved value is cleared.
                                    if (mResumeTime == 0) {
                                        updatePlayerState();
                                    } else {
                                        switchPlayOff();
                                        mResumeTime = 0;
                                    }
                                }
                            });
                            break;
                        case 4: // 加载出错
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mCtx, "加载视频出错 ", Toast.LENGTH_LONG).show();
                                }
                            });

                            break;
                        case 14: // 当前播放时间
                            // Messages 14 and 15 only write fields; the display reads them on the
                            // next updateTime tick.
                            mCurTime = ext1;
                            break;
                        case 15: // 总时长
                            mDurTime = ext1;
                            Config.Log(this, "VP_MSG_DURATION = " + mDurTime + "***********************");
                        default:
                            break;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (msg) {
                                case 1: // 加载开始
                                    mLoading.setVisibility(View.VISIBLE);
                                    break;
                                case 3: // 加载结束
                                    mLoading.setVisibility(View.GONE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    public void stopPlay() {
        // Full teardown. The orientation listener is disabled and the activity is forced back to
        // portrait before the player is released, the state cleared and the view hidden.
        mOrientationEventListener.disable();
        mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//interface orientation rotate when close play
        stopUpdateTime();
        stopPlayerEx();
        resetData();
        setVisibility(View.GONE);
    }

    /**
     * Clears per-video state, but not isPlay, isPaused or isExit; the player notifications and
     * stopPlayerEx manage those.
     */
    private void resetData() {
        mPlayUrl = null;
        thumbupType = 0;
        mDurTime = 0;
        mCurTime = 0;
        mResumeTime = 0;
        mRotateType = 0;

        mGroups = null;
        mRid = 0;
    }

    private void stopPlayerEx() {
        // A playing player is only stopped and flagged with isExit, leaving the free to the
        // end-of-play notification. An idle player is freed and dropped at once.
        if (mVPlayer != null) {
            if (isPlay) {
                Config.Log(this, "surfaceDestroyed mVPlayer.Stop() begin");
                mVPlayer.Stop();
                Config.Log(this, "surfaceDestroyed mVPlayer.Stop() end");
                isExit = true;
            } else {
                Config.Log(this, "surfaceDestroyed mVPlayer.Free() begin");
                mVPlayer.Free();
                Config.Log(this, "surfaceDestroyed mVPlayer.Free() end");
                mVPlayer = null;
            }
        }
    }

    String ConvertSecToHMS(int iSec) {
        // Formats whole seconds as zero-padded HH:MM:SS. For example, 3725 gives 01:02:05 and
        // negatives give 00:00:00. Hours are padded to at least two digits but not capped, so
        // 360000 gives 100:00:00.
        if (iSec < 0)
            return "00:00:00";

        int hh = iSec / 3600;
        int hr = iSec - hh * 3600;
        String sHH;
        if (hh < 10)
            sHH = "0" + String.valueOf(hh);
        else
            sHH = String.valueOf(hh);

        int mm = hr / 60;
        int ss = hr - mm * 60;
        String sMM;
        String sSS;
        if (mm < 10)
            sMM = "0" + String.valueOf(mm);
        else
            sMM = String.valueOf(mm);
        if (ss < 10)
            sSS = "0" + String.valueOf(ss);
        else
            sSS = String.valueOf(ss);

        return sHH + ":" + sMM + ":" + sSS;
    }

    public void startPlay(String url) {
        // Stores the url and starts at once if the surface is ready; otherwise surfaceCreated
        // starts playback later.
        mPlayUrl = url;
        startPlay();
    }

    public void setShareData(String groups, long rid) {
        mGroups = groups;
        mRid = rid;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Ignored while the player is hidden. Otherwise the surface is refreshed on the next
        // layout, the auto-hide set is rebuilt for the new orientation, and its countdown restarts
        // from 0.
        if (getVisibility() == View.VISIBLE) {
            updateSurfaceLock = false;
            mOritation = newConfig.orientation;
            updateAutoHideViewGroup(mOritation);
            autoHideCount = 0;
            handler.post(playTimeCounter);

            // Landscape shows the title and info bars, the horizontal seek bar and the separate
            // played and total labels. Portrait shows the back button, the viewer count, the
            // combined time label and the vertical seek bar, and closes the share panel.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRlTitle.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.GONE);
                llInfoBar.setVisibility(View.VISIBLE);
                llUserNumVert.setVisibility(View.GONE);
                tvTime.setVisibility(View.GONE);
                tvTimePlayed.setVisibility(View.VISIBLE);
                tvTimeTotal.setVisibility(View.VISIBLE);
                mSeekBarH.setVisibility(View.VISIBLE);
                mSeekBarV.setVisibility(View.GONE);
                ivFullScreen.setImageResource(R.drawable.play_min);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRlTitle.setVisibility(View.GONE);
                ivBack.setVisibility(View.VISIBLE);
                llInfoBar.setVisibility(View.GONE);
                rlStart.setVisibility(View.GONE);
                llUserNumVert.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvTimePlayed.setVisibility(View.GONE);
                tvTimeTotal.setVisibility(View.GONE);
                mSeekBarV.setVisibility(View.VISIBLE);
                mSeekBarH.setVisibility(View.GONE);
                ivFullScreen.setImageResource(R.drawable.play_fullscreen);

                // portrait mode
                ShareToGroupFrag.getInstance().removeFragment();
            }

            // Landscape fills the parent; portrait restores the size and offset from mPlayerData.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                setLayoutParams(lp);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setPlayerViewPara();
            }
        }
    }

    private void createShareTable() {

        // Builds the share grid from getData and wires each item to a share target. The
        // transparent selector removes the default press highlight.
        getData();

        String[] from = {"image", "text"};
        SimpleAdapter sim_adapter = new SimpleAdapter(mCtx, data_list, R.layout.share_item, from,
                new int[]{R.id.image, R.id.text});
        gvShare.setAdapter(sim_adapter);
        gvShare.setSelector(new ColorDrawable(0));

        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each click builds the share content from the current url, rid and title, so it
                // reflects the video playing at that moment.
                String shareUrl = "http://web.share-player.example/mobile/html/vplay_share.html?src=" + mPlayUrl + "&rid=" + mRid;
                ShareData sd = new ShareData();
                sd.mediaUrl = shareUrl;
                sd.type = 2;
                sd.content = "视介";
                sd.title = tvTitle.getText().toString();

                sd.thumbUrl = "http://static.share-player.example/img/settings/logo.png";

                sd.rid = mRid;

                mPlayerSwitchState = LiveHostView.PlayerSwitchState.PLAYER_SHARE;

                // The application flag and mPlayerSwitchState are reset only in sc.onComplete. The
                // group and copy-link branches don't receive sc, so they leave these values as set
                // here.
                AlvotroApplication.getInstance().mIsIgnoreAct = true;

                ShareUtils.ShareCallback sc = new ShareUtils.ShareCallback() {
                    @Override
                    public void onComplete() {
                        AlvotroApplication.getInstance().mIsIgnoreAct = false;
                        mPlayerSwitchState = LiveHostView.PlayerSwitchState.PLAYER_NORMAL;
                    }
                };

                ShareUtils.getInstance(mAct).setShareContent(sd);

                // id equals the item's position here, so the cases follow the order used in
                // getData.
                switch ((int) id) {
                    case SHARE_ID_WB:
                        handleChooseGroup();
                        break;
                    case SHARE_ID_WB_SINA:
                        ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.SINA, sc);
                        break;
                    case SHARE_ID_WX:
                        ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.WEIXIN, sc);
                        break;
                    case SHARE_ID_WX_FRIEND:
                        ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, sc);
                        break;
                    case SHARE_ID_QQ:
                        ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.QQ, sc);
                        break;
                    case SHARE_ID_QQZONE:
                        ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.QZONE, sc);
                        break;
                    case SHARE_ID_LINK:
                        ShareUtils.copyLinkToShare(mCtx, mPlayUrl, sd);
                        break;
                }
            }
        });
    }

    private void handleChooseGroup() {

        // Passes the rid and group list from setShareData to the group chooser, which is shown
        // inside rlStart.
        ShareData sd = new ShareData();
        sd.rid = mRid;
        sd.groupList = mGroups;

        // 显示分享组选择界面
        ShareToGroupFrag.getNewInstance().showGroupSelectViewSmall(sd, rlStart, mAct, false, mPlayUrl);
    }

    public void Destroy() {
        // Releases the player the same way a lost surface does, without hiding the view or
        // clearing state.
        stopPlayerEx();
    }

    private List<Map<String, Object>> getData() {
        // The order of these calls fixes each item's position and so its SHARE_ID. A new entry
        // must be added here and in the constants together.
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

    private void createItemData(int imgId, String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", imgId);
        map.put("text", name);
        data_list.add(map);
    }

    private void thumbClick() {
        // Does nothing when mPlayerData.uid is 0, and needs setPlayerData to have run. Otherwise
        // it toggles the value between 0 and 1 and updates the icon first. Then it passes the new
        // value as a quoted string to the page's OnClickThumbupToPage.
        if (mPlayerData.uid == 0)
            return;

        final WebView _webview = mWebView;
        if (thumbupType == 0)
            thumbupType = 1;
        else
            thumbupType = 0;
        updateThumbImg();
        if (_webview != null) {
            _webview.post(new Runnable() {
                @Override
                public void run() {
                    String _url = "javascript:OnClickThumbupToPage(\"" + thumbupType + "\")";
                    _webview.loadUrl(_url);
                }
            });
        }
    }

    private void sendShareLink() {
        // Calls the page function sendShareLink with the current url, posted to the WebView.
        final WebView _webview = mWebView;
        if (_webview != null) {
            _webview.post(new Runnable() {
                @Override
                public void run() {
                    String _url = "javascript:sendShareLink(\"" + mPlayUrl + "\")";
                    _webview.loadUrl(_url);
                }
            });
        }
    }

    /**
     * 更新直播信息
     */
    public void updateLiveInfo(LiveInfoData data) {
        // The title changes only when present, but the counts are written every time. mRid
        // replaces the value given by setShareData.
        if (data.getTitle() != null)
            tvTitle.setText(data.getTitle());
        tvThumbNumber.setText(String.valueOf(data.getThumbupCount()));
        tvUserNumber.setText(String.valueOf(data.getViewerCount()));
        tvCommentNumber.setText(String.valueOf(data.getCommentCount()));

        tvUserNumberVert.setText(String.valueOf(data.getViewerCount()));
        mRid = data.getRid();
    }

    public void onClickThumbup(int thumbupType) {
        // Sets the state reported by the page without calling back into it, so the icon follows
        // the page without a loop.
        this.thumbupType = thumbupType;
        updateThumbImg();
    }

    private void updateThumbImg() {
        // Values other than 0 and 1 leave the icon unchanged.
        if (thumbupType == 0)
            ivThumbup.setImageResource(R.drawable.video_info_yes);
        if (thumbupType == 1)
            ivThumbup.setImageResource(R.drawable.video_info_yes_hitted);
    }

    /**
     * 开始更新时间runnable
     */
    private void startUpdateTime() {
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 终止更新时间runnable
     */
    private void stopUpdateTime() {
        handler.removeCallbacks(runnable);
    }

    /**
     * 更新时间和进度条
     */
    private void updateTime() {
        // Both times are converted to seconds. With mDurTime 125000 and mCurTime 50000, the labels
        // read 00:00:50 and 00:02:05, and progress is (int)(100 * 50 / 125) = 40. That matches the
        // 0–100 scale onStopTrackingTouch reads back.
        int durTime = mDurTime / 1000;
        double curTime = mCurTime / 1000;
        String curTimeStr = ConvertSecToHMS((int) curTime);
        String totalTimeStr = ConvertSecToHMS(durTime);
        tvTimePlayed.setText(curTimeStr);
        tvTimeTotal.setText(totalTimeStr);

        String timeStr = curTimeStr + "/" + totalTimeStr;

        int progress = (int) (100 * (curTime / durTime));
        mSeekBarH.setProgress(progress);
        mSeekBarV.setProgress(progress);

        tvTime.setText(timeStr);
    }

    public void setPlayerData(PlayerData pData) {
        // This is the entry point for showing a video. The view becomes visible, and mWebView is
        // taken from the activity's web fragment for posting and page calls. Then playback, share
        // data and the portrait size are set, in that order.
        mPlayerData = pData;
        setVisibility(View.VISIBLE);

        mWebView = mAct.getmWebFragment().getWebview();
        startPlay(pData.videoUrl);
        setShareData(pData.groupList, pData.rid);
        setPlayerViewPara();
    }

    public void setPlayerViewPara() {
        // Height and offset come from mPlayerData in dp and are converted to pixels; the width
        // always fills the parent.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mAct, mPlayerData.height));
        lp.setMargins(DensityUtil.dip2px(mAct, mPlayerData.x), DensityUtil.dip2px(mAct, mPlayerData.y), 0, 0);
        setLayoutParams(lp);
    }

    @Override
    public void callJSApi(JsApiManagement.ApiName name, Object... datas) {
        // BACK_PRESSED rotates the screen in landscape; in portrait it closes the player and moves
        // the web view back. CLICK_THUMB_UP expects an Integer, and UPDATE_LIVE_INFO a
        // LiveInfoData, as the first argument.
        switch (name) {
            case BACK_PRESSED:
                if (mOritation == Configuration.ORIENTATION_LANDSCAPE) {
                    UiUtils.rotateScreen(mAct);
                } else if (mOritation == Configuration.ORIENTATION_PORTRAIT) {
                    mAct.closePlayer();
                    mAct.webViewGoBack();
                }
                break;
            case CLICK_THUMB_UP:
                int tType = (Integer) datas[0];
                onClickThumbup(tType);
                break;
            case UPDATE_LIVE_INFO:
                LiveInfoData data = (LiveInfoData) datas[0];
                updateLiveInfo(data);
                break;
            default:
                break;
        }
    }

    private void updateAutoHideViewGroup(int ori) {
        // Landscape auto-hides the control, title and info bars; portrait auto-hides the control
        // bar and the back button. Any other value leaves the list empty.
        mAutoHideViewGroup.clear();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mAutoHideViewGroup.add(controlBar);
            mAutoHideViewGroup.add(mRlTitle);
            mAutoHideViewGroup.add(llInfoBar);
        }
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            mAutoHideViewGroup.add(controlBar);
            mAutoHideViewGroup.add(ivBack);
        }
    }

    /**
     * 改变player模式
     *
     * @param mode
     */
    private void playerModeChg(PlayerMode mode) {
        mPlayerMode = mode;
        switch (mPlayerMode) {
            case MODE_PLAY_SHOWCONTROL:
                for (View view : mAutoHideViewGroup) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            case MODE_PLAY_HIDECONTROL:
                for (View view : mAutoHideViewGroup) {
                    // INVISIBLE, rather than GONE, keeps the layout from shifting when the
                    // controls hide.
                    view.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    /**
     * 自动隐藏控制栏
     */
    private void autoHideControl() {
        // Fades the auto-hide views out over one second using a single shared animation. Only when
        // the fade ends does playerModeChg set them INVISIBLE.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);

        for (View v : mAutoHideViewGroup) {
            v.startAnimation(animation);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerModeChg(PlayerMode.MODE_PLAY_HIDECONTROL);
            }
        });
    }

    private void showHideControl() {
        // Fades the views in; when the fade ends it makes them visible and resets autoHideCount.
        // If the counter is running, that hides them again five seconds later. Tapping the video
        // calls this whether or not the views are hidden.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);

        for (View v : mAutoHideViewGroup) {
            v.startAnimation(animation);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                autoHideCount = 0;
                playerModeChg(PlayerMode.MODE_PLAY_SHOWCONTROL);
            }
        });
    }
}
