/*
 * Runs the host side of a camera live broadcast inside a RelativeLayout. It inflates the layout,
 * resolves an upload server and a per-session playlist path, and builds a MediaEngine whenever the
 * preview surface is created. It starts and stops pushing video on the user's command, and it
 * reports start, stop, URL, title and screenshots to a page in the activity's WebView through
 * javascript: URLs. Control flows from the constructor to initView to initPlayUrl, then
 * preStartLive rotates the screen, onConfigurationChanged calls startLive, the now-visible surface
 * triggers surfaceCreated, and the engine's ready message enables clicks 300 ms later. Two weakly
 * referenced handlers carry timer ticks and engine status back onto the UI thread, where all view
 * fields are touched.
 */
package com.alvotro.vcloud.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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
import android.webkit.WebView;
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

import com.google.gsons.Gson;
import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvotro.av.media.MediaEngine;
import com.alvotro.av.utils.Config;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.util.ShareToGroupFrag;
import com.alvotro.util.ShareUtils;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.control.CircularImage;
import com.alvotro.vcloud.ui.data.CreatorData;
import com.alvotro.entity.LiveInfoData;
import com.alvotro.vcloud.ui.data.ShareData;
import com.alvotro.vcloud.ui.data.UploadResult;
import com.alvotro.vcloud.ui.data.UploadUrlData;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.vcloud.utils.ArcMenu;
import com.alvotro.vcloud.utils.DensityUtil;
import com.alvotro.vcloud.utils.MLog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LiveHostView extends RelativeLayout
		implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, JsApiHandler {
	/**
	 * Holds the share payload and the grid item id captured on a share-grid click. The share
	 * cannot run until the screenshot upload finishes, so onPreviewBitmap's upload callback reads
	 * these back to call doShare.
	 */
	class ShareInfo {

		public long   mId;
		public ShareData mShareData;
	}
    
	// handler messages
	private static final int MSG_INFOBAR_SHRINK      = 1000;
	private static final int MSG_INFOBAR_EXP         = 1001;
	/**
	 * MediaEngine.init posts this to mHandlerSurface. arg1 carries the outcome that HandlerSurface
	 * switches on: 1 means ready, 2 means the camera is refused and 3 means the microphone is
	 * refused.
	 */
	private static final int MSG_SURFACE_CREATED     = 1002;
	private static final int MSG_SET_BCOULD_CLICK    = 1003;
    /**
     * These values equal the row positions that getData adds. SimpleAdapter reports an item's
     * position as its id, so doShare can switch on the clicked id directly. Reordering getData
     * without renumbering these sends a click to the wrong target.
     */
    public  static final int SHARE_ID_WB             = 0; // 视介好友
    public  static final int SHARE_ID_WB_SINA        = 1; // 新浪微博
    public  static final int SHARE_ID_WX             = 2; // 微信好友
    public  static final int SHARE_ID_WX_FRIEND      = 3; // 朋友圈
    public  static final int SHARE_ID_QQ             = 4; // QQ好友
    public  static final int SHARE_ID_QQZONE         = 5; // QQ空间
    public  static final int SHARE_ID_LINK           = 6; // 复制链接
	private final String TAG = "LiveHostView";
	
	/**
	 * The server-info endpoint is queried once by initPlayUrl. The upload path is handed unchanged
	 * to the MediaEngine constructor.
	 */
	public final String STM_SERVER_URL = "http://stm.media-host.example:8008/p/server_info.php";
	public final String STM_UPLOAD_URL = "/p/upload_file.php";
	
	/**
	 * These are the two values of mPlayerMode. HIDECONTROL also makes onTouch ignore gestures, so
	 * focus and zoom work only while the controls are shown.
	 */
	private final int 			MODE_PLAY_SHOWCONTROL = 20001;
	private final int 			MODE_PLAY_HIDECONTROL = 20002;
	/**
	 * INFOBAR_SPEED is the timer period in milliseconds between 20-pixel width steps of the info
	 * bar animation. The two INFOBAR states are flipped by MyHandler only when a width bound is
	 * reached.
	 */
	private final int           INFOBAR_SMALL         = 10000;
	private final int           INFOBAR_BIG           = 10001;
	private final int           INFOBAR_SPEED         = 3;
		
	private	WebContentActivity        mAct;                      ///< 发起直播者界面
	public  CloudWebViewFragment      mGroupWebFragment;
	
	private List<Map<String, Object>> data_list;
	private     MediaEngine          mMediaEngine;              ///< 媒体引擎
	private     CloudWebViewFragment mWebFragment;              // 浏览器fragment
	
	
	@Bind(R.id.sv_player)           SurfaceView                 svlayerView;              ///< 外拍播放控件
	@Bind(R.id.gv_share)			GridView 				    gvShare;                   ///< 直播分享列表
	@Bind(R.id.rl_start)			RelativeLayout              rlStart;                   ///< 封面显示控制
	@Bind(R.id.iv_infobar_shrink)   ImageView                   ivInfoBarBtn;
	@Bind(R.id.ll_infobar)          RelativeLayout              llInfoBar;
	@Bind(R.id.tv_player_live_switch)         TextView                     tvPlay;
	@Bind(R.id.ll_play_info)        LinearLayout                llPlayInfo;
	@Bind(R.id.iv_screen_copy)      ImageView                   ivScreenCopy;
	@Bind(R.id.tv_time)             TextView                    tvTime;
	@Bind(R.id.tv_title)            TextView                    tvTitle;
	@Bind(R.id.tv_upload_speed)     TextView                    tvUploadSpeed;
	@Bind(R.id.ll_infobar_shrink)   RelativeLayout              rlInfoBarBtn;
	@Bind(R.id.id_arcmenu_button)   ImageView                   ivArcmenuButton;
	@Bind(R.id.am_root)             ArcMenu                     amRoot;
	@Bind(R.id.iv_red_dot)          ImageView                   ivRedDot;
	@Bind(R.id.rl_title_bar)        RelativeLayout              rlTitleBar;
	@Bind(R.id.ll_player_infoblock) View                        llPlayerInfoblock;
	@Bind(R.id.iv_focus)            ImageView                   ivFocus;
	@Bind(R.id.vpb_zoom)            ProgressBar                 pbZoom;
	@Bind(R.id.rl_player_bk)        RelativeLayout              rlPlayerBg;
	@Bind(R.id.ll_info_bar)         LinearLayout                llPlayInfoBar;
	@Bind(R.id.user_icon)           CircularImage               mCImgUserIcon;
	@Bind(R.id.iv_back)             ImageView                   ivBack;
	@Bind(R.id.iv_share_close)      ImageView                   ivShareClose;
	@Bind(R.id.rl_share_close)      RelativeLayout              rlShareClose;
	@Bind(R.id.ll_share)            LinearLayout                llShare;
	@Bind(R.id.pb_img_loading)      ProgressBar                 pbImgLoading;
	@Bind(R.id.rl_cam_mask)         RelativeLayout              rlCamMask;
	@Bind(R.id.iv_cam_bottom)       ImageView                   ivBottom;
	@Bind(R.id.iv_cam_top)          ImageView                   ivTop;
	@Bind(R.id.player)              RelativeLayout 				rlPlayer;
	@Bind(R.id.rl_control)			RelativeLayout 				rlControl;               ///< 统一控制区域
	@Bind(R.id.rl_phone_ratate_info)View                        rl_rotate_info; 
	@Bind(R.id.iv_phone_rotate)		ImageView    				ivPhoneRotate;
	@Bind(R.id.tv_phone_rotate)		TextView    				tvPhoneRotate;
	@Bind(R.id.tv_thumb_number)		TextView 					tvThumbNumber;
	@Bind(R.id.tv_user_number)   	TextView 					tvUserNumber;
	@Bind(R.id.tv_comment_number)   TextView 					tvCommentNumber; 
	
	/**
	 * Only one animation timer is kept. A click cancels any running timer before starting a new
	 * one, and MyHandler cancels it once the target width is reached.
	 */
	private  Timer                timerInfobar;
	private  int                  infoBarWidthShrink;
	private  int                  infoBarWidthExpand;
	/**
	 * Stays false until 300 ms after the engine reports through MSG_SURFACE_CREATED. Until then
	 * onClick returns early and onInterceptTouchEvent swallows every touch.
	 */
	private  boolean              mbCouldClick     = false;
	private  long 			      mLiveSize   = 0;
	private  int                  mInfoBarState    = INFOBAR_BIG;
	private  boolean              isPlay           = false;
	/**
	 * Counts one-second ticks since the last interaction. The tick fades the controls only when
	 * the count equals exactly 5, so the fade fires once until a click or the start timer resets
	 * the count.
	 */
	private  int 				  autoHideCount    = 0;
	private  String               mUploadUuid      = null;
	private  String               mPlayUrl         = null;
	private  int           		  mUploadSpeed     = 0;  
	private  int                  mPlayerMode;                      ///< 播放器显示模式 
	/**
	 * Set false by onConfigurationChanged and back to true by the first global layout pass after
	 * that. This limits the surface relayout and info-bar resize to one run per configuration
	 * change.
	 */
	private  boolean              updateSurfaceLock = true;
	
	public enum PlayerSwitchState{
		PLAYER_NORMAL,
		PlayerSwitchState,
		PLAYER_SHARE,
	}
	
	public PlayerSwitchState  mPlayerSwitchState = PlayerSwitchState.PLAYER_NORMAL;
	
	private boolean           isRealStart        = false;
	/**
	 * These hold the arc-menu toggle states that drive the item icons. initArcMenuData resets them
	 * to flash off, noise reduction on and sound on each time a surface is created.
	 */
	boolean         isFlush   = false, isNoise = true, isVolumn = true;
	
	MyHandler                 handler;
	/**
	 * Created at field initialisation, so it already exists when surfaceCreated hands it to
	 * MediaEngine.init.
	 */
	HandlerSurface            mHandlerSurface = new HandlerSurface(this);
    private Context           mCtx;
    private CreatorData       mCreatorData;
    private String            mJoinedGroup;
    private long              mRid;
    private String            mGidString;
	
	// for play time count
	long startTime = 0;
	long timeDuration = 0;
	/**
	 * Re-posts itself before doing any work, so ticks continue every second until
	 * toggleTimer(false) removes the callback. Each tick recomputes elapsed time from startTime,
	 * blinks the red dot between VISIBLE and INVISIBLE (a GONE dot is left alone) and shows the
	 * upload rate. For example, a reported 262144 B/s is shown as 256 kB/s.
	 */
	Runnable playTimeCounter = new Runnable() {
		public void run() {
			handler.postDelayed(this, 1000);
			timeDuration = System.currentTimeMillis() - startTime;
			String content = showTimeCount(timeDuration);
			tvTime.setText(content);
			if( ivRedDot.getVisibility() == View.VISIBLE ) {
				ivRedDot.setVisibility(View.INVISIBLE);
			} else if( ivRedDot.getVisibility() == View.INVISIBLE ) {
				ivRedDot.setVisibility(View.VISIBLE);
			}
			autoHideCount++;
			if(autoHideCount == 5) {
				autoHideControl();
			}
			int uploadK = (int) mUploadSpeed / 1024;
			tvUploadSpeed.setText("上传："+ uploadK +"kB/秒");
		}
		
	};
	
	/**
	 * Holds the view only weakly, so a message still queued after the view is dropped does
	 * nothing. Whatever arg1 reports, it still schedules MSG_SET_BCOULD_CLICK 300 ms later on the
	 * other handler, so the UI becomes clickable even after a permission failure.
	 */
	static class HandlerSurface extends Handler {
		WeakReference<LiveHostView> mActivityReference;

		HandlerSurface(LiveHostView v) {
			mActivityReference = new WeakReference<LiveHostView>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveHostView lv = mActivityReference.get();
			if (lv != null) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_SURFACE_CREATED:
					if (msg.arg1 == 1){
						lv.mMediaEngine.SetCameraView(false, lv.svlayerView.getHeight());	
					}
					else if(msg.arg1 == 2){
						lv.showCameraPermissionDlg();
					} 	
					else if(msg.arg1 == 3){
						lv.showAudioPermissionDlg();
					}
					
					Message message = new Message();  		
					message.what = MSG_SET_BCOULD_CLICK; 		
					lv.handler.sendMessageDelayed(message, 300); 

					break;
				}
			}
		}
	}
	
	
	/**
	 * Animates the info bar one message at a time and enables clicks. It reads the view through
	 * its base class's reference and ignores messages once that reference is cleared.
	 */
	static class MyHandler extends VHandler<LiveHostView> {

		MyHandler(LiveHostView v) {
			super(v);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveHostView lv = mActivityReference.get();
			if (lv != null) {
				switch(msg.what){
				case MSG_INFOBAR_SHRINK:
					// Each message narrows the bar by 20 px and clamps it at infoBarWidthShrink.
					// For example, from 1620 px down to 120 px takes 75 steps, and on the last one
					// the state, icon, title and avatar change and the timer stops. Messages
					// already queued after the cancel only clamp to the same width again.
					ViewGroup.LayoutParams lp = lv.llInfoBar.getLayoutParams();
					lp.width -= 20;
					if(lp.width <= lv.infoBarWidthShrink){
						lp.width = lv.infoBarWidthShrink ;
						lv.mInfoBarState = lv.INFOBAR_SMALL; 
						lv.ivInfoBarBtn.setImageResource(R.drawable.live_btn_expandtitle);
						lv.tvTitle.setVisibility(View.INVISIBLE);
						lv.mCImgUserIcon.setVisibility(View.INVISIBLE);
						lv.timerInfobar.cancel();
					}
					lv.llInfoBar.setLayoutParams(lp);
					break;
				case MSG_INFOBAR_EXP:
					// This mirrors the shrink step, 20 px wider per message until
					// infoBarWidthExpand is reached. Title and avatar were already made visible by
					// doInfobarExpand before the timer started.
					lp = lv.llInfoBar.getLayoutParams();
					lp.width += 20;
					if(lp.width >= lv.infoBarWidthExpand){
						lp.width = lv.infoBarWidthExpand ;
						lv.mInfoBarState = lv.INFOBAR_BIG;
						lv.ivInfoBarBtn.setImageResource(R.drawable.live_btn_hidetitle);
						lv.timerInfobar.cancel();
					}
					lv.llInfoBar.setLayoutParams(lp);
					break;	
				case MSG_SET_BCOULD_CLICK:
					lv.mbCouldClick = true;
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
	
	
	/**
	 * The one- and two-argument constructors pass null attrs and style 0 down the chain, so every
	 * path ends in initView.
	 */
	public LiveHostView(Context context) {
		this(context, null);
	}
	
	public LiveHostView(Context context, AttributeSet attrs) {		
		this(context, attrs, 0);
	}
	
	
	public LiveHostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);		
	}
		
	
	   /**
	    * Order matters here. ButterKnife.bind must run right after inflation, before any bound
	    * field is read, and handler must exist before anything posts to it. The context must be a
	    * WebContentActivity or the cast throws. Through initPlayUrl this constructor also waits up
	    * to 30 s for the server-info fetch. The screen-copy tag starts true, meaning a screenshot
	    * may be requested.
	    */
	   private void initView(Context context) {
		   LayoutInflater.from(context).inflate(R.layout.activity_live, this);
		   ButterKnife.bind(this);
		   mCtx = context;
		   mAct = (WebContentActivity) context;
		   handler = new MyHandler(this);
		 
		   ivFocus.setVisibility(View.INVISIBLE);
		   pbZoom.setVisibility(View.INVISIBLE);
		   ivScreenCopy.setTag(true);
		   
		   initArcMenu();
		   initInfoBar();
		   createShareTable();
		   registerClick();
		   mediaInit();
		   initPlayUrl();
		   handleAppGravitySensor();
	   }
	   
	   
	   /**
	    * Builds the upload server base from the JSON server and port. A response that fails to
	    * parse or yields null falls back to a fixed host. A fresh random UUID then forms the path
	    * base plus "upl/", the uuid and "/live.m3u8". mWebFragment must be set first because
	    * ReturnLiveUrl reads it without a null check. isRealStart lets sendStartLiveMessage fire
	    * once for this URL.
	    */
	   public  void initPlayUrl() {
		   mWebFragment = mAct.getmWebFragment();
			String jsonUploadUrl = GetUploadServer(STM_SERVER_URL); //上传服务器查询
			com.google.gson.Gson gson = new com.google.gson.Gson();
			UploadUrlData uploadUrlData = null;
			try {
				uploadUrlData = gson.fromJson(jsonUploadUrl, UploadUrlData.class);
			} catch (com.google.gson.JsonParseException e) {
				uploadUrlData = null;
			}
			if (uploadUrlData != null) {
				mUploadServer = "http://" + uploadUrlData.getServer() + ":"
						+ uploadUrlData.getPort() + "/";
			} else {
				Config.Log(this, "get uplaod url failed, use stm02");
				mUploadServer = "http://stm02.media-host.example:8008/";
			}

			mUploadUuid = getMyUUID();			
			mPlayUrl = mUploadServer + "upl/" + mUploadUuid + "/live.m3u8";
			
			isRealStart = true;
			ReturnLiveUrl(mPlayUrl);
	   }
	   
	   /**
	    * 保存发起者和所在组信息，并切换为横屏；横屏后开始直播
	    */
	   public  void preStartLive(CreatorData creator, String joinedGroups) {
		   // Registering here routes page callbacks such as BACK_PRESSED and UPDATE_LIVE_INFO to
		   // callJSApi. Broadcasting itself does not start here: startLive runs later from
		   // onConfigurationChanged once the rotation lands in landscape.
		   mCreatorData = creator;
		   mJoinedGroup = joinedGroups;
		   JsApiManagement.registerCaller(this);
		   UiUtils.rotateScreen(mAct);   //切换为横屏
	   }
	   
	   /**
	    * 实施直播动作
	    */
	   private void startLive(CreatorData creator) {
		   UiUtils.keepScreenOn(mCtx, true);
		   tvTitle.setText(creator.getNickname()+"发起的直播");
		   ImageWorkFactory.getFetcher().loadImage(creator.getAvatar(), mCImgUserIcon, R.drawable.home_contacts_on);
		   svlayerView.setVisibility(View.VISIBLE);
		   rlStart.setVisibility(View.INVISIBLE);
		   
		   long gid = creator.getGid();
		   startTime = 0;
		   timeDuration = 0;
		   mGidString = null;
           if( gid != -1L ) {
               mPlayerMode = MODE_PLAY_SHOWCONTROL;
			   ArrayList<Long> gidArr = new ArrayList<Long>();
			   gidArr.add(gid);
			   mGidString = gidArr.toString();
           }
		   playerModeChg(mPlayerMode);
		
		   // A listener is added on each call. Each one works only while updateSurfaceLock is
		   // false and then sets it back, so after a rotation a single layout pass re-measures the
		   // info bar against the new display width.
		   svlayerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override													
                public void onGlobalLayout() {
					if(!updateSurfaceLock) {
						svlayerView.requestLayout();
						initInfoBar();
						updateSurfaceLock = true;
					}
				}
	        });		   
	   }
	   
	   /**
	    * Opens the group picker anchored on rlPlayer with the current room id, the joined groups
	    * and the play URL. mRid is 0 until updateLiveInfo receives a positive rid.
	    */
	   private void handleChooseGroup() {
		   ShareData sd = new ShareData();
		   sd.rid       = mRid;
		   sd.groupList = mJoinedGroup;
		   ShareToGroupFrag.getNewInstance().showGroupSelectViewSmall(sd, rlPlayer, mAct, true, mPlayUrl);
	   }
      
	   /**
	    * Reacts only when this view is showing and the activity asked for landscape. The lock is
	    * cleared before startLive so its layout listener runs once for the new orientation.
	    */
	   @Override
	   public void onConfigurationChanged(Configuration newConfig) {
		   if (getVisibility() == View.VISIBLE && mAct.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
			   updateSurfaceLock = false;
			   startLive(mCreatorData);
		   }
	   }
	   
	   /**
	    * The mode is stored even when it matches neither case; in that case visibility is left as
	    * it was.
	    */
	   private void playerModeChg(int mode) {
			mPlayerMode = mode;		
			switch (mPlayerMode) {
			case MODE_PLAY_SHOWCONTROL:
				llPlayerInfoblock.setVisibility(View.VISIBLE);	
				amRoot.setVisibility(View.VISIBLE);
				rlTitleBar.setVisibility(View.VISIBLE);			
				break;
			case MODE_PLAY_HIDECONTROL:
				llPlayerInfoblock.setVisibility(View.INVISIBLE);	
				amRoot.setVisibility(View.INVISIBLE);
				rlTitleBar.setVisibility(View.INVISIBLE);	
				break;
			}
	   }
	   
	   /**
	    * The surface stays GONE, and no engine exists, until startLive makes it visible. This view
	    * is registered as holder callback, click listener and touch listener for the player and
	    * its overlays.
	    */
	   private void mediaInit() {
		    mMediaEngine  = null;
			svlayerView.getHolder().addCallback(this);
			svlayerView.setOnClickListener(this);
			svlayerView.setOnTouchListener(this);
			rlPlayerBg.setOnClickListener(this);
			rlTitleBar.setOnTouchListener(this);
			llPlayInfoBar.setOnTouchListener(this);
			llPlayInfo.setOnTouchListener(this);
			svlayerView.setVisibility(View.GONE);
	   }
	   
	   /**
	    * Every listener registered here goes through onClick, which ignores all of them until
	    * mbCouldClick is set.
	    */
	   private void registerClick() {
		   findViewById(R.id.iv_back).setOnClickListener(this);
		   findViewById(R.id.rl_share_close).setOnClickListener(this);
		   tvPlay.setOnClickListener(this);
		   rlInfoBarBtn.setOnClickListener(this);
		   ivArcmenuButton.setOnClickListener(this);	   
	   }
	   
	   /**
	    * The collapsed width is 40 dp and the expanded width is the display width minus 100 dp,
	    * both converted by DensityUtil. For example, on a 1920 px display where 100 dp converts to
	    * 300 px, the bar opens at 1620 px.
	    */
	   private void initInfoBar() {
		   infoBarWidthShrink = DensityUtil.dip2px(mCtx, 40);
		   WindowManager wm = mAct.getWindowManager();
		   int width = wm.getDefaultDisplay().getWidth();
		   ViewGroup.LayoutParams lp = llInfoBar.getLayoutParams();
		   infoBarWidthExpand = (width - DensityUtil.dip2px(mCtx, 100)); 
		   lp.width = infoBarWidthExpand; 
		   llInfoBar.setLayoutParams(lp);		 
	   }
	   
	   /**
	    * Requires the arc menu to contain children tagged "noise", "flush" and "volumn".
	    * findViewWithTag returns null for a missing tag, and updateCmdImg would then throw.
	    */
	   private void initArcMenuData(){
		   isFlush = false;
		   isNoise = true;
		   isVolumn = true;
		   
		   ImageView iv = (ImageView)amRoot.findViewWithTag("noise");
		   updateCmdImg( isNoise, iv, R.drawable.cmd_noise_on, R.drawable.cmd_noise_off );
		   ImageView iv_1 = (ImageView)amRoot.findViewWithTag("flush");
		   updateCmdImg( isFlush, iv_1, R.drawable.cmd_flush, R.drawable.cmd_flush_off );
		   ImageView iv_2 = (ImageView)amRoot.findViewWithTag("volumn");
		   updateCmdImg( isVolumn, iv_2, R.drawable.cmd_volumn, R.drawable.cmd_volumn_off );
		   
	   }
	   
	   /**
	    * Dispatches on the tapped item's string tag. Each toggle calls the engine and then flips
	    * the local flag, so the icon follows the engine's state only while both start in step. All
	    * engine cases assume surfaceCreated has already built mMediaEngine. While not live,
	    * "share" just shows the rlStart cover instead of the group picker.
	    */
	   private void initArcMenu() {
  
	       amRoot.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
	            @Override
	            public void onClick(View view, int pos) {
	            		String vTag = (String)view.getTag();
	            		ImageView iv = (ImageView) view;
	            		switch(vTag){
	            		   case "share":
	            			   if (isPlay) {
	            				   handleChooseGroup();
	            			   } else {
	            				   rlStart.setVisibility(View.VISIBLE);
	            			   }
	            			   break;
	            		   case "noise":
	            			   mMediaEngine.switchNS();
	            			   isNoise = isNoise?false:true;
	            			   updateCmdImg( isNoise, iv, R.drawable.cmd_noise_on, R.drawable.cmd_noise_off );
	            			   break;
	            		   case "camera_chg":
	            			   mMediaEngine.switchCamera();
	            			   break;
	            		   case "flush":
	            			   mMediaEngine.switchFlash();
	            			   isFlush = isFlush?false:true;
	            			   updateCmdImg( isFlush, iv, R.drawable.cmd_flush, R.drawable.cmd_flush_off );
	            			   break;
	            		   case "volumn":
	            			   mMediaEngine.switchMute();
	            			   isVolumn = isVolumn?false:true;
	            			   updateCmdImg( isVolumn, iv, R.drawable.cmd_volumn, R.drawable.cmd_volumn_off );
	            			   break;  
	            		   default:
	            			   break;
	            		 }
	            		}
	            });	       
	   }

	   private void updateCmdImg(boolean isOn, ImageView iv, int bmpOnId, int bmpOffId){

		   if(isOn){
			iv.setImageResource(bmpOnId);  
		   }
		   else{
			iv.setImageResource(bmpOffId); 
		   }

	   }

	   
	   /**
	    * SimpleAdapter copies the "image" and "text" values of each map into the views with ids
	    * image and text of share_item. The transparent selector hides the grid's press highlight.
	    */
	   private void createShareTable() {
		   getData();
		   // 数组名字集合
		   String[] from = { "image", "text" };
		   // 数组ID集合
		   int[] to = { R.id.image, R.id.text };
		   // 生成适配器的Item和动态数组对应的元素
		   SimpleAdapter sim_adapter = new SimpleAdapter(mCtx, data_list, R.layout.share_item, from, to);
		   // 生成GridView的适配器
		   gvShare.setAdapter(sim_adapter);
		   // 设置GridView事件监听器
		   gvShare.setSelector(new ColorDrawable(Color.TRANSPARENT));
		   gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	// A click does not share straight away. It builds the payload with a
		            	// default thumbnail, stores it with the item id in mShareInfo and asks the
		            	// engine for a preview frame. onPreviewBitmap uploads that frame and only
		            	// then calls doShare.
		            	String shareUrl = "http://web.media-host.example/mobile/html/vplay_share.html?src=" + mPlayUrl + "&rid="+mRid;
		            	ShareData sd = new ShareData();
		            	sd.mediaUrl = shareUrl;
		            	sd.type     = 7;
		            	sd.content  = "视介";
		            	sd.title    = tvTitle.getText().toString();
		            	sd.thumbUrl = "http://static.media-host.example/img/home_web/welcome_icon.png";
		            	sd.rid      = mRid;
		            	sd.groupList= mJoinedGroup;
		            	mShareInfo.mShareData = sd;
		            	mShareInfo.mId        = id;
		            	getScreenCopy();
		            }
		   });
	   }
	   
	   /**
	    * Marks the share state and sets the application's mIsIgnoreAct flag before dispatching on
	    * the grid id. Only the performShare branches receive sc, whose onComplete clears both. The
	    * content is set on the shared ShareUtils instance before any branch reads it.
	    */
	   private void doShare(ShareData sd, long id) {
		   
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
	   
       /**
        * Builds the seven grid rows in the order that the SHARE_ID constants number them.
        * data_list is replaced on each call.
        */
       private List<Map<String, Object>> getData(){
    	
		   data_list = new ArrayList<Map<String, Object>>();
    	   
	    	createItemData( R.drawable.share_wb,     "视介好友");
	    	createItemData( R.drawable.share_wb_sina,"新浪微博");
	    	createItemData( R.drawable.share_wx, "微信好友");
	    	createItemData( R.drawable.share_wx_friend, "朋友圈");
	    	createItemData( R.drawable.share_qq, "QQ好友");
	    	createItemData( R.drawable.share_qq_zone,"QQ空间");
	    	createItemData( R.drawable.share_link, "复制链接");
	    	
	    	return data_list;
    	   
        }
       
       private void createItemData(int imgId, String name){
    	   
    	   Map<String, Object> map = new HashMap<String, Object>();
    	   map.put("image", imgId);
    	   map.put("text",  name  );
    	   data_list.add(map);   
    	   
       }  

       
       /**
        * While broadcasting, this asks for confirmation first. Otherwise it stops, notifies the
        * page and closes at once.
        */
       public void onBackPressed() {
    	   if(isPlay) {
    		   showConfirmDlg();
    	   }
    	   else {
       		   stopLiveRecord(true);
    	   }
       }
       
       ShareInfo  mShareInfo = new ShareInfo();
       
       
       /**
        * Kept as fields so onPause and surfaceDestroyed can dismiss a dialog that is still open.
        */
       Dialog quitDialog;
       Dialog quitPermissionDialog;

	   /**
	    * A new engine is built for each created surface, using the server, upload path and uuid
	    * fixed in initPlayUrl, and the arc-menu state is reset to match it. init later reports its
	    * outcome to mHandlerSurface as MSG_SURFACE_CREATED.
	    */
	   public void surfaceCreated(SurfaceHolder holder) {
		   MLog.d(TAG, "surfaceCreated");
		   String mUploadTitle = "直播";
		   boolean isUseVDNSUploadServer = false; // 使用VDSN上传服务器地址查询
		   initArcMenuData();
		   mMediaEngine = new MediaEngine(svlayerView, 640, 480, 25, 512000, 64000,
				mUploadServer, STM_UPLOAD_URL, mUploadUuid, mUploadTitle, isUseVDNSUploadServer, mIMediaEngineCallback, false); 
		   mMediaEngine.init(mHandlerSurface, MSG_SURFACE_CREATED);
	   }

	   
	   /**
	    * Re-applies the camera view at the surface's new height whenever an engine exists.
	    */
	   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
		   MLog.d(TAG, "surfaceCreated");
           if( mMediaEngine != null ) {
               mMediaEngine.SetCameraView(false, svlayerView.getHeight());	    
           }	      	   
	   }

	   /**
	    * Losing the surface stops and releases the engine through stopRec. A pending permission
	    * dialog is hidden and dropped so it does not outlive the preview.
	    */
	   public void surfaceDestroyed(SurfaceHolder holder) {  
		   
		   MLog.d(TAG, "surfaceDestroyed");
		   stopRec();
		   if( quitPermissionDialog != null ) {
			   quitPermissionDialog.hide();
			   quitPermissionDialog = null;
		   }
	   }
	   
	   
	   /**
	    * Clicks before the camera is ready are dropped. Tapping the player while the controls are
	    * hidden fades them in over one second, and when the fade ends the idle count is reset and
	    * SHOWCONTROL is applied. The live switch starts on the first tap and asks for confirmation
	    * on later taps.
	    */
	   public void onClick(View v) {
		   if( !mbCouldClick )  // 相机就绪前不响应点击
			   return;
		   
		   switch (v.getId()) {			   						
		   case R.id.rl_player_bk:
		   case R.id.sv_player:    
                if (mPlayerMode == MODE_PLAY_HIDECONTROL) { 
       			final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
       			animation.setDuration(1000);
       			llPlayerInfoblock.startAnimation(animation);
       			amRoot.startAnimation(animation);
       			rlTitleBar.startAnimation(animation);
       			animation.setAnimationListener(new Animation.AnimationListener() {
       				public void onAnimationStart(Animation animation) {
       				}

       				public void onAnimationRepeat(Animation animation) {
       				}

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
		   // The running timer is cancelled first so two timers never step the width in opposite
		   // directions. Collapsing also pushes the current title to the page.
		   case R.id.ll_infobar_shrink:
			   if (timerInfobar != null) {
				   timerInfobar.cancel();
			   }

			   switch (mInfoBarState) {
			   case INFOBAR_SMALL:
				   doInfobarExpand();
				   break;
			   case INFOBAR_BIG:
				   doInfobarShrink();
				   UpdateLiveTitle(tvTitle.getText().toString());
				   break; 
			   }
			   break;

		   case R.id.id_arcmenu_button:
			   amRoot.onClick(v);
			   autoHideCount = 0;
			   break;
						
		   case R.id.tv_player_live_switch:   
			   if (!isPlay) {
				   startRec();
				   isPlay = true;
			   } else {
				   showConfirmDlg();
			   }
			   break;
		   case R.id.rl_share_close:
			   closeShareDlg();
			   break;
		   }
	   }

	   
	   			
	   /**
	    * isSendStart is cleared so that sendStopLiveMessage can tell whether StartLive reached the
	    * page. The UI switches to the red "live" look before the engine starts pushing.
	    */
	   private void startRec() {
		   isSendStart = false;
		   
		   llPlayInfo.setVisibility(View.VISIBLE);
		   toggleTimer( true );
		   chgImg(R.drawable.cmd_stop,tvPlay);
		   tvPlay.setText("直播中");
		   tvPlay.setTextColor(Color.rgb(0xff, 0, 0));  
		   mMediaEngine.start();		   					   
	   }

	   
	   /**
	    * The engine block runs only when an engine exists. Its size is read before release because
	    * sendStopLiveMessage reports mLiveSize. isPlay is cleared and the screen may sleep again.
	    */
	   private void stopRec() {   //录像结束
		   llPlayInfo.setVisibility(View.GONE);
		   toggleTimer(false);
		   chgImg(R.drawable.cmd_start_live, tvPlay);
		   tvPlay.setText("开始直播");
		   tvPlay.setTextColor(Color.rgb(0xff,0xff,0xff));
		   if( mMediaEngine != null ) {
			   mMediaEngine.stop();
			   mLiveSize = mMediaEngine.getSize();
			   mMediaEngine.release();	
		   }
		   isPlay = false;
		   UiUtils.keepScreenOn(mCtx, false);
	   }
	   
	   
	   /**
	    * setCompoundDrawables uses the drawable's existing bounds, so they are set first to its
	    * minimum size. The drawable is placed above the text.
	    */
	   private void chgImg(int imgId, TextView tv) {
		   Resources res       = getResources();                         
		   Drawable  img       = res.getDrawable(imgId);
		   if(  img != null ) {
			   img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			   tv.setCompoundDrawables(null, img, null,null);
		   }
	   }
	   
	   
       /**
        * Uses a daemon Timer. Its task only posts a message, because the width must change on the
        * UI thread. The first step comes after 50 ms and then one every INFOBAR_SPEED ms until
        * MyHandler cancels.
        */
       private void doInfobarShrink()
       {
    	   timerInfobar = new Timer(true);  
           timerInfobar.schedule(new TimerTask() {  
                  public void run() { 
                         Message message = new Message();    
                         message.what = MSG_INFOBAR_SHRINK;
                         handler.sendMessage(message);                           
                  }  
            }, 50, INFOBAR_SPEED); 	
       }
       
       /**
        * Title and avatar are shown before widening starts, whereas the shrink path hides them
        * only after the bar reaches its smallest width.
        */
       private void doInfobarExpand()
       {	
    	   tvTitle.setVisibility(View.VISIBLE);
    	   mCImgUserIcon.setVisibility(View.VISIBLE);
    	   timerInfobar = new Timer(true);  
           timerInfobar.schedule(new TimerTask() {  
                  public void run() { 
                         Message message = new Message();    
                         message.what = MSG_INFOBAR_EXP;
                         handler.sendMessage(message);                           
                  }  
                }, 50, INFOBAR_SPEED); 
       }
       
       /**
        * Confirming ends the broadcast through stopLiveRecord(true), which notifies the page and
        * closes the view. Either button clears quitDialog so onPause will not dismiss it a second
        * time.
        */
       protected void showConfirmDlg() {
   		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
   		builder.setMessage("确定结束该次直播吗？");
   		builder.setTitle("提示");
   		builder.setPositiveButton("确认",
   				new android.content.DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {					
   						   stopLiveRecord(true); 
   						   dialog.dismiss();
   						   quitDialog = null;   							
   					}
   				});
   		builder.setNegativeButton("取消",
   				new android.content.DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {
   						dialog.dismiss();
   						quitDialog = null;
   					}
   				});
   		quitDialog = builder.create();
   		quitDialog.show();
   	}
       
       /**
        * Not cancelable, so the only way out is the confirm button, which stops and closes the
        * live view. showAudioPermissionDlg below follows the same flow.
        */
       private void showCameraPermissionDlg() {
    	    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
    		builder.setMessage("无法获得相机使用权限，请先设置允许使用相机，再发起直播。");
    		builder.setTitle("提示");
    		builder.setCancelable(false);
    		builder.setPositiveButton("确认",
    				new android.content.DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {					
    						  stopLiveRecord(true); 		   
    						  dialog.dismiss();
    						  quitPermissionDialog = null;    							
    					}
    				});
    		quitPermissionDialog = builder.create();
    		quitPermissionDialog.show();
   		   
	   }  
       
       private void showAudioPermissionDlg() {
   	    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
   		builder.setMessage("无法获得麦克风使用权限，请先设置允许使用麦克风，再发起直播。");
   		builder.setTitle("提示");
   		builder.setCancelable(false);
   		builder.setPositiveButton("确认",
   				new android.content.DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {					
   						  stopLiveRecord(true); 		   
   						  dialog.dismiss();
   						  quitPermissionDialog = null;   							
   					}
   				});
   		quitPermissionDialog = builder.create();
   		quitPermissionDialog.show();
		   
   }  
	   
	   private void closeShareDlg() {
		   rlStart.setVisibility(View.GONE);
		   playerModeChg(MODE_PLAY_SHOWCONTROL);
	   }
	   
	   
       /**
        * Splits milliseconds into hours, minutes and seconds and keeps the last two digits of "0"
        * + n. For example, 3723000 gives 1, 2 and 3, shown as "01:02:03", and 12 becomes "012" and
        * then "12". At 100 hours (360000000 ms) or more it returns all zeros.
        */
       public String showTimeCount(long time) {  
           if(time >= 360000000){  // 小时数超过两位时不再计时
                   return "00:00:00";
           }  
           String timeCount = "";  
           long hourc = time/3600000; 
           String hour = "0" + hourc;  
           hour = hour.substring(hour.length()-2, hour.length());  
          
           long minuec = (time-hourc*3600000)/(60000); 
           String minue = "0" + minuec; 
           minue = minue.substring(minue.length()-2, minue.length());  
          
           long secc = (time-hourc*3600000-minuec*60000)/1000; 
           String sec = "0" + secc;  
           sec = sec.substring(sec.length()-2, sec.length());  

           timeCount = hour + ":" + minue + ":" + sec;  

           return timeCount;  
    }  
   		
	/**
	 * Starting posts the counter at once, so the first tick runs without waiting a second.
	 * Stopping removes the pending tick but keeps timeDuration for getPlayTime and the StopLive
	 * report.
	 */
	private void toggleTimer(boolean isStart) {
		if(isStart) {
		    tvTime.setText("00:00:00");
		    autoHideCount = 0;
		    startTime = System.currentTimeMillis();
			handler.post(playTimeCounter);
	    }
	    else {	
	    	handler.removeCallbacks(playTimeCounter);	
	    }
	}
    
	
	/**
	 * Fades the three control groups out over one second and then applies HIDECONTROL, after which
	 * onTouch ignores gestures until a tap brings the controls back.
	 */
	private void autoHideControl() {
		final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		llPlayerInfoblock.startAnimation(animation);
		amRoot.startAnimation(animation);
		rlTitleBar.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			@Override
	        public void onAnimationEnd(Animation animation) {
				playerModeChg(MODE_PLAY_HIDECONTROL);
	        }
         });
	}
	
	/**
	 * Returns a new random value on each call. It is used once as the upload path segment and
	 * again for each screenshot task id.
	 */
	private String getMyUUID() {

	    UUID uuid = UUID.randomUUID();
	    
	    return uuid.toString();
	}

	private static String jsEscape(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * Returning true takes every touch away from the children. This holds while the screenshot
     * upload's loading bar is visible and until clicks are enabled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {	
    	if(  pbImgLoading.getVisibility() == View.VISIBLE )
    		return true;
    	return  !mbCouldClick;
    }
    
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	private int move_mode = NONE;	
	private float prevDis = 0;
	
	/**
	 * Down then up on one finger counts as a tap and focuses the camera at that point. A second
	 * finger switches to zoom unless the engine reports -1. Each move scales progress by the ratio
	 * of finger distances: a ratio of 1.2 adds 20, and the result is clamped to 0..100. Ratios
	 * within 5% are ignored, but prevDis still advances, so each event is compared only with the
	 * one before it. When the second finger lifts, the mode becomes NONE and the remaining up does
	 * not focus.
	 */
	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		if( mPlayerMode == MODE_PLAY_HIDECONTROL 
				|| mMediaEngine == null )
			return false;
		
		switch(v.getId()){				
		case R.id.sv_player:
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				move_mode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
				if (move_mode == DRAG){
					mMediaEngine.focusCamera(event);
					focusAnimation(event);
				}
				move_mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (move_mode == ZOOM) {
					pbZoom.setVisibility(View.INVISIBLE);
				}
				move_mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				int zoom_progress = mMediaEngine.getZoomProgress();
				if (zoom_progress == -1) {
					move_mode = NONE;
					break;
				}
	
				move_mode = ZOOM;
				prevDis = distance(event);
				pbZoom.setProgress(zoom_progress);
				pbZoom.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_MOVE:
				if (move_mode == ZOOM) {
					float newDist = distance(event);
					float scale = newDist / prevDis;
					prevDis = newDist; // setup for next event
	
					if ((scale > 0.95) && (scale < 1.05))
						break; // to filter noise.
	
					int add_progress = (int) (100 * (scale - 1));
					int progress = pbZoom.getProgress() + add_progress;
					if (progress < 0)
						progress = 0;
					if (progress > 100)
						progress = 100;
					pbZoom.setProgress(progress);
					mMediaEngine.setZoomProgress(progress);
				}
				break;
			}
			break;
		}
		return true;
	}
	
	/**
	 * Distance between the first two pointers. It is called only on pointer-down and on moves in
	 * zoom mode, when two pointers exist.
	 */
	@SuppressLint("FloatMath")
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

    /**
     * Assumes the player is centred in the display. For example, a 1920x1080 display with a
     * 1440x1080 player gives an offset of 240,0. A tap at 100,50 with a 120 px ring centres it at
     * 340,50, giving margins 280,-10, and the top is clamped to 0. The new LayoutParams replace
     * any earlier rules on ivFocus.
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

	    if(focus_leftMargin < player_l) {
	    	focus_leftMargin  = player_l;
        } 
		
		if(focus_topMargin < player_t) {
			focus_topMargin   = player_t;
        }	
		
		if((focus_leftMargin + ivFocus.getWidth()) > player_r) {
			focus_leftMargin  = player_r - ivFocus.getWidth();
        }
		
		if((focus_topMargin + ivFocus.getHeight()) > player_b) {
			focus_topMargin   = player_b - ivFocus.getHeight();
		}
		
		ivFocus.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivFocus.getWidth(), ivFocus.getHeight());
		params.topMargin = focus_topMargin;
	    params.leftMargin= focus_leftMargin;
		ivFocus.setLayoutParams(params);	
    	AnimationSet animationSet = new AnimationSet(true);
		
    	ScaleAnimation sa = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ivFocus.getWidth()/2, ivFocus.getHeight()/2);
		sa.setDuration(500);
		animationSet.addAnimation(sa);
		ivFocus.startAnimation(animationSet);
		ivFocus.setVisibility(View.INVISIBLE);
    }
    
    OrientationEventListener mOrientationEventListener;
	/**
	 * Orientation -1 (lying flat) and angles that match no band leave noteStr null and hide the
	 * hint. 81 to 99 shows the hint rotated 180 degrees and 171 to 189 shows it at 90. 261 to 279
	 * only logs, and 0 to 9 or 351 to 359 shows it at -90. The listener stays enabled until
	 * closeLiveHostView disables it.
	 */
	private void handleAppGravitySensor() {
	     mOrientationEventListener = new OrientationEventListener(mAct, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				String noteStr = null;
				if (orientation == -1) {
					// 手机平放时，检测不到有效的角度, orientation 值为-1
					MLog.d("Orientation", "手机平放,orientation = " + orientation);
				} else if (orientation >= 10 && orientation <= 350) {
					if ((orientation < 100 && orientation > 80)) {
						rl_rotate_info.setRotation(180);
						noteStr = "把手机倒过来，观众观看效果更佳哦";
						ivPhoneRotate.setImageResource(R.drawable.phone_rotate_down);
						MLog.d("Orientation", "手机左边向上,orientation = " + orientation);
					} else if ((orientation < 190 && orientation > 170)) {
						rl_rotate_info.setRotation(90);
						noteStr = "把手机横过来，观众观看效果更佳哦";
						ivPhoneRotate.setImageResource(R.drawable.phone_rotate_right);
						MLog.d("Orientation", "手机底边向上,orientation = " + orientation);
					} else if ((orientation < 280 && orientation > 260)) {
						MLog.d("Orientation", "手机右边向上,orientation = " + orientation);
					}
				} else {
					rl_rotate_info.setRotation(-90);
					noteStr = "把手机横过来，观众观看效果更佳哦";
					ivPhoneRotate.setImageResource(R.drawable.phone_rotate_left);
					MLog.d("Orientation","手机顶部向上,orientation = " + orientation);
				}
				if (noteStr != null) {
					rl_rotate_info.setVisibility(View.VISIBLE);
					tvPhoneRotate.setText(noteStr);
				} else {
					rl_rotate_info.setVisibility(View.GONE);
				}
			}
		};
		mOrientationEventListener.enable();// 启动传感器监听
	}
	   
    
    /**
     * Sends StartLive at most once per initPlayUrl, because isRealStart is cleared before posting.
     * isSendStart is set only when the posted call actually runs on the WebView.
     */
    private void sendStartLiveMessage() {
    	if( mWebFragment == null 
    			|| !isRealStart )
    		return;
    	  
    	isRealStart = false;
		final WebView _webview = mWebFragment.getWebview();
		if (_webview != null) {
			_webview.post(new Runnable() {		
				@Override
				public void run() {	
					isSendStart = true;
					String _url = "javascript:StartLive(\""+ jsEscape(mPlayUrl) + "\")";
					_webview.loadUrl(_url);												
				}
			});		
		}
	}
    
    boolean isSendStart = false;
    /**
     * Reports url, duration and liveSize as one escaped JSON string. If StartLive has not been
     * sent, it is sent first so the page sees a start before the stop. Unlike the other page
     * calls, these loadUrl calls run directly rather than being posted.
     */
    private void sendStopLiveMessage() {
    	if( mWebFragment == null)
    		return;  
    	
		final WebView _webview = mWebFragment.getWebview();
		JSONObject liveInfo = new JSONObject();
		try {
			liveInfo.put("url",       mPlayUrl);
			liveInfo.put("duration",  timeDuration);
			liveInfo.put("liveSize",  mLiveSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String jStr = jsEscape(liveInfo.toString()); 
		
		if (_webview != null) {
			if( !isSendStart ) {
				String _url = "javascript:StartLive(\""+ jsEscape(mPlayUrl) + "\")";
			    _webview.loadUrl(_url);
				isSendStart =  true;
			}
			String _url = "javascript:StopLive(\"" +   jStr         + "\")";
			_webview.loadUrl(_url);											
		}
    }
    
    
	/**
	 * Hides the surface, rotates the screen back, stops receiving page callbacks, asks the
	 * activity to close this window and turns off the orientation listener.
	 */
	public void closeLiveHostView() {
		svlayerView.setVisibility(View.GONE);
		UiUtils.rotateScreen(mAct);
		JsApiManagement.unRegisterCaller(this);
		mAct.closePlayerLiveWindow();
		mOrientationEventListener.disable();
	}
     
	/**
	 * Reads mWebFragment without a null check, so it must be set first, as initPlayUrl does. The
	 * escaped value is captured before posting, and the script runs on the WebView's queue.
	 */
	public  void ReturnLiveUrl(String url) {
		final String rltStr = jsEscape(url);
		final WebView _webview = mWebFragment.getWebview();
		if(_webview != null) {
			_webview.post(new Runnable() {	
				@Override
				public void run() {
					String _url = "javascript:ReturnLiveUrl(\""+ rltStr + "\")";
					_webview.loadUrl(_url);
				}
			});	
		}
	}
	
	/**
	 * Called when the info bar collapses, with the title currently on screen.
	 */
	public  void UpdateLiveTitle( String title) {

		// 转义后再拼入 JS 字符串
		final String rltStr    = jsEscape(title);
		final WebView _webview = mWebFragment.getWebview();
		if(_webview != null) {
			_webview.post(new Runnable() {		
				@Override
				public void run() {		
					String _url = "javascript:UpdateLiveTitle(\""+ rltStr + "\")";
					_webview.loadUrl(_url);												
				}
			});	
		}	
	}
	
	/**
	 * The title is replaced only when one is given, and the three counters are always refreshed. A
	 * rid of 0 or less keeps the earlier mRid, which share links and the group picker use.
	 */
	public void updateLiveInfo(LiveInfoData data) {
		if(data.getTitle() != null)
			tvTitle.setText(data.getTitle());
		tvThumbNumber.setText(String.valueOf(data.getThumbupCount()));
		tvUserNumber.setText(String.valueOf(data.getViewerCount()));
		tvCommentNumber.setText(String.valueOf(data.getCommentCount()));
		if(data.getRid() > 0L) {
			mRid = data.getRid();
		}
	}
	
	/**
	 * The tag works as a busy flag. It goes false here and back to true in onPreviewBitmap, so a
	 * second request is ignored until the first frame arrives. UPDATEPIC makes that frame go to
	 * the page rather than into a share.
	 */
	@OnClick(R.id.iv_screen_copy)
	public void onClickScreenCopy() {
		boolean isClickable = (Boolean) ivScreenCopy.getTag();
		if(isClickable){
			mScreenCopyType = ScreenCopyType.UPDATEPIC;
			ivScreenCopy.setTag(false);
			mMediaEngine.setBitmapCallbackSignal();
		}
	}
	
	/**
	 * All three arguments are escaped before being placed into one script call. fPath and a fresh
	 * uuid are passed as the screenshot link and task id.
	 */
	public  void UpdateScreenshot( String liveUrl, String screenshotLink, String taskId) {
		final String rUrl    = jsEscape(liveUrl);
		final String sLink   = jsEscape(screenshotLink);
		final String tId     = jsEscape(taskId);
		final WebView _webview = mWebFragment.getWebview();
		
		if(_webview != null) {
			_webview.post(new Runnable() {		
				@Override
				public void run() {		
					String _url = "javascript:UpdateScreenshot(\""+ rUrl + "\",\"" + sLink  + "\",\"" + tId + "\")";				    
					Config.Log(this, "UpdateScreenshot url = " + _url);	
					_webview.loadUrl(_url);												
				}
			});		
		}
	}
	
	
	public void Destroy() {
		stopLiveRecord(true);
	}

	/**
	 * Stops and notifies the page only when this view is showing and live. The confirm dialog is
	 * dismissed so it cannot act after the pause.
	 */
	public void onPause() {
		UiUtils.keepScreenOn(mCtx, false);
		if(  getVisibility() == View.VISIBLE
			  && isPlay ) {		
			stopLiveRecord(true);
		}
		if( quitDialog != null ) {
			quitDialog.dismiss();
			quitDialog = null;
		}
	}
	
	
	public void onResume() {	
		if( getVisibility() == View.VISIBLE )
				UiUtils.keepScreenOn(mCtx, true); 
	}	
	
	
	public long  getPlayTime() { 
		return timeDuration;
	}	
	
	
	
	/**
	 * Chooses what onPreviewBitmap does with the next frame: send it to the page as a screenshot,
	 * or upload it as the share thumbnail.
	 */
	enum ScreenCopyType {
		UPDATEPIC,
		SHAREURL,
	}
	
	ScreenCopyType mScreenCopyType;
	
	
	/**
	 * The loading bar also blocks touches through onInterceptTouchEvent until the upload's error
	 * or completion callback hides it.
	 */
	private void getScreenCopy() {
		pbImgLoading.setVisibility(View.VISIBLE);
		mMediaEngine.setBitmapCallbackSignal();
		mScreenCopyType = ScreenCopyType.SHAREURL;
	}
    private String  mUploadServer;                                  ///< 上传服务器url
	/**
	 * tellSpeed stores bytes per second for the one-second tick to display. onPreviewBitmap saves
	 * each frame to the same external path, overwriting the last, and re-enables the screen-copy
	 * button. OnReadyPlay sends the one-time StartLive.
	 */
	private MediaEngine.IMediaEngineCallback mIMediaEngineCallback = new MediaEngine.IMediaEngineCallback() {
		@Override
		public void tellSpeed(int Bps) {
			mUploadSpeed = Bps;
		}

		@Override
		public void onPreviewBitmap(Bitmap bmp) {		
			Config.saveMyBitmap(Environment.getExternalStorageDirectory()
					.getPath() + "/alvotro/screen_copy.jpg", bmp);		
			String fPath = Environment.getExternalStorageDirectory().getPath()
					+ "/alvotro/screen_copy.jpg";
			ivScreenCopy.setTag(true);
			if(mScreenCopyType == ScreenCopyType.SHAREURL) {
				mAct.mUploader.initUploaderNative(fPath, "image", new UploaderCallBack() {

					@Override
					public void onProgress(String uploadId, int progress) {
					}

					@Override
					public void onError(String uploadId, Exception exception) {
						pbImgLoading.setVisibility(View.GONE);
					}

					@Override
					public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
						pbImgLoading.setVisibility(View.GONE);
						Gson gs = new Gson();
						// The server's message field becomes the share thumbnail, replacing the
						// default set when the grid item was clicked; a response that does not
						// parse keeps the default.
						UploadResult re = null;
						try {
							re = gs.fromJson(serverResponseMessage, UploadResult.class);
						} catch (com.google.gson.JsonParseException e) {
							re = null;
						}
						if (re != null)
							mShareInfo.mShareData.thumbUrl = re.getMessage();		
						doShare(mShareInfo.mShareData, mShareInfo.mId);	
					}
				});
			} else {
				Toast.makeText(mCtx, "截图成功", Toast.LENGTH_SHORT).show();	
				UpdateScreenshot(mPlayUrl, fPath, getMyUUID());
			}

		}

		@Override
		public void OnReadyPlay() {
			Config.Log(this, " OnReadyPlay ");
			sendStartLiveMessage();
		}
	};	
	
	
	/**
	 * UPDATE_LIVE_INFO expects a LiveInfoData as the first argument, and any other type fails the
	 * cast.
	 */
	@Override
	public void callJSApi(JsApiManagement.ApiName name, Object... datas) {
		switch(name){ 
		 case BACK_PRESSED:
				 onBackPressed();
			   break; 
		 case UPDATE_LIVE_INFO:
	             LiveInfoData data = ( LiveInfoData )datas[0];
			     updateLiveInfo( data );
			   break; 
			
		}	
	}

	
	/**
	 * Fetches on a worker thread but waits up to 30 s on the lock, so the caller blocks. A fetch
	 * that finishes before the wait starts is still seen through the done flag, so the wait ends
	 * at once. On failure or timeout the result is empty or partial.
	 */
	public String GetUploadServer(String s_url) {
		mServerUrl = s_url;
		mJsonUploadServer = "";
		synchronized(mGetUploadUrlSyncObj) {
			// The flag is reset under the lock before the worker starts, so a true left over from
			// an earlier call cannot end this wait early.
			mGetUploadUrlDone = false;
		}
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection mHttpURLConnection = null;
				try {
					URL url = new URL(mServerUrl);
					mHttpURLConnection = (HttpURLConnection) url.openConnection();
					mHttpURLConnection.setConnectTimeout(30000);
					InputStream is = mHttpURLConnection.getInputStream();
					InputStreamReader isr = new InputStreamReader(is, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					String sl = null;
					// Lines are joined without separators, which is harmless for a JSON body.
					while( (sl = br.readLine()) != null ) {
						mJsonUploadServer = mJsonUploadServer + sl;
					}
					br.close();
					is.close();
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally { 
					if (mHttpURLConnection != null) {
						mHttpURLConnection.disconnect();
					}
					// Runs in finally, so the waiter is woken even when the connection or read
					// throws.
					synchronized(mGetUploadUrlSyncObj) {
						mGetUploadUrlDone = true;
						mGetUploadUrlSyncObj.notifyAll();
					}
					Config.Log(this, "uploadUrl mUploadUrl = " + mJsonUploadServer);
				}
			}
		}.start();
		
		synchronized(mGetUploadUrlSyncObj) {
			try {
				long deadline = System.currentTimeMillis() + 30000;
				long remain = 30000;
				// The loop guards against spurious wake-ups by recomputing the time left. For
				// example, waking after 12 s with the flag still false waits another 18000 ms.
				// When the time runs out, whatever has been read so far is returned.
				while (!mGetUploadUrlDone && remain > 0) {
					mGetUploadUrlSyncObj.wait(remain);
					remain = deadline - System.currentTimeMillis();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mJsonUploadServer;
	}
	 
	private String          mServerUrl;
	private String          mJsonUploadServer = null;
	private Object          mGetUploadUrlSyncObj = new Object();
	private boolean         mGetUploadUrlDone = false;
	
	/**
	 * stopRec runs first because it captures mLiveSize and stops the timer whose timeDuration the
	 * stop message reports. Closing comes last.
	 */
	private void stopLiveRecord( boolean isSendStopMsg ) {
		stopRec();
		if( isSendStopMsg ) {
            sendStopLiveMessage();
		}
		closeLiveHostView();
	}
	
	
	/**
	 * Slides the top image up and the bottom image down by 60% of the parent's height over 500 ms.
	 * The mask is hidden when the bottom slide ends.
	 */
	public void showCamMaskAnim() {
		 
		   ivTop.clearAnimation();
		   TranslateAnimation animTop = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f,
				   Animation.RELATIVE_TO_PARENT, 0.0f,
				   Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -(0.6f)  );
		   animTop.setDuration(500);
		   ivTop.startAnimation(animTop);
		   ivBottom.clearAnimation();
		   TranslateAnimation animBottom = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f,
				   Animation.RELATIVE_TO_PARENT, 0.0f,
				   Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, (0.6f)  );  
		   animBottom.setDuration(500);
		   ivBottom.startAnimation(animBottom);
		   animBottom.setAnimationListener(new Animation.AnimationListener() {
			   @Override
		       public void onAnimationStart(Animation arg0) {
		       }
		       @Override
		       public void onAnimationEnd(Animation arg0) {
		           rlCamMask.setVisibility(View.GONE);
		       }
		       @Override
		       public void onAnimationRepeat(Animation animation) {
                      
		       }
		  }); 
	}

}
