/*
 * Hosts a web page fragment and, on request, a video player view in the same root layout. onCreate
 * reads the page address and video extras from the intent, puts a CloudWebViewFragment into the
 * content frame, and registers login and connectivity receivers, which onDestroy unregisters. Page
 * requests arrive as public methods that usually carry a callback name and index; results come
 * back through onActivityResult, mNativeToJsMsg or the fragment's web view. openPlayer or
 * openPlayerFromChat creates the player and shrinks the web area toward the bottom of the screen,
 * and closePlayer removes the player and sets the field back to null.
 */
package com.alvotro.vcloud.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.util.DensityUtil;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.CaptureActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.PlayerActivity;
import com.alvotro.ui.view.AlvotroPlayerView;
import com.alvotro.util.BroadcastKey;
import com.alvotro.util.LogUtils;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.data.PlayerData;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.vcloud.update.AppUpdater;
import com.alvotro.vcloud.update.CheckUpdateResultData;
import com.alvotro.vcloud.utils.FileSelectUtils;
import com.alvotro.vcloud.utils.GetGpsData;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.NativeToJsMsg;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.util.TakePhontUtils;
import com.alvotro.vcloud.utils.UiUtils;
import com.alvotro.vcloud.utils.Uploader;
import com.alvotro.vcloud.vmsg.IMClient;

public class WebContentActivity extends WebBaseActivity implements JsApiHandler, AlvotroPlayerView.Host
{
	/**
	 * Request code that launchQRScan starts the scanner with and onActivityResult matches to route
	 * the scanned text back to the page.
	 */
	public static final int SCAN_QR = 20004;

	private final String TAG = "WebContentActivity";

	@Bind(R.id.content_frame)
	RelativeLayout llWebView;
	@Bind(R.id.rl_webview_root)
	RelativeLayout rlWebviewRoot;
	
    /**
     * The first global layout sets this and makes the web frame visible. Returning to portrait
     * clears it, so the next layout shows the frame again after landscape hid it.
     */
    private boolean updateSurfaceLock;
	AlvotroPlayerView mAlvotroPlayerView;
	
	private Context mContext;
	private ShareUtils mShareUtils;
	
	private boolean fromChat; //是否是从聊天界面打开
	
	/**
	 * Starts from the "screen_mode" extra (0 when absent) and is replaced by the parsed value in
	 * openPlayer. A value of 1 gives the web area 40% of the display height.
	 */
	int screenMode;           //视频显示模式
	private boolean isVertical; //视频是否竖屏显示
	private String vUrl; //视频地址
	/**
	 * Comes from the "rid" extra (0 when absent). openPlayerFromChat casts it to int, so ids
	 * beyond the int range lose their high bits.
	 */
	private long rid; //视频id
	private BroadcastReceiver loginReceiver;

	private AppUpdater mAppUpdater;



	public GetGpsData mGetGpsData; 
	
	public Uploader mUploader;
	
	private FileSelectUtils mFileUtils;
	public TakePhontUtils mTakePhontUtils;
	
	/**
	 * Created in onCreate without reference counting, so one release undoes any number of acquire
	 * calls.
	 */
	public PowerManager.WakeLock wakeLock;//唤醒对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		MLog.pfdStart("startTime");
		
		mGetGpsData = new GetGpsData(this); 
		mTakePhontUtils = new TakePhontUtils(this);
		
		//唤醒实力对象
		PowerManager pm = (PowerManager) getSystemService(
        Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
        // ON_AFTER_RELEASE restarts the user-activity timer on release, so the screen does not
        // turn off immediately.
        wakeLock = pm.newWakeLock(
        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
        PowerManager.ON_AFTER_RELEASE, 
        "My Lock");
        wakeLock.setReferenceCounted(false); // the player releases it on pause, also when it never played
		
		// The layout is set and the fields are bound before super.onCreate runs, so llWebView and
		// rlWebviewRoot are already non-null at that point.
		setContentView(R.layout.web_content);
		ButterKnife.bind(this);
		mContext = this;
		super.onCreate(savedInstanceState);
		
		mUploader = new Uploader(this);
		// Paired with the unregister call in onDestroy.
		mUploader.uploadReceiver.register(this);
		
		MLog.pfd("startTime");
	
		//不随传感器旋转
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    	
        // The listener stays attached and fires on every layout pass. updateSurfaceLock limits the
        // visibility change to once per reset.
        llWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                if(!updateSurfaceLock ) {
                    updateSurfaceLock = true;
                    llWebView.setVisibility(View.VISIBLE);
                }
            }
        });
        
        //初始化分享工具类
		mShareUtils = ShareUtils.getInstance(this);
		
		// Paired with unRegisterCaller in onDestroy. callJSApi below handles the calls it
		// delivers.
		JsApiManagement.registerCaller(this);

		// The updater is handed the root layout. Its checkUpdate runs only when onFrameReady is
		// called.
		mAppUpdater = new AppUpdater(rlWebviewRoot, this);
		
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
        	.withLocationServiceEnabled(true).start(this);
		
		MLog.pfd("startTime");
		// mUrl is the inherited page address. It is used both for the fragment here and for the
		// PlayerActivity intent in the login receiver.
		String url = getIntent().getExtras().getString(PlainWebPageActivity.EXTRA_WEB_PAGE_URL);
		mUrl = url;
		fromChat = getIntent().getBooleanExtra("fromChat", false);
		screenMode = getIntent().getIntExtra("screen_mode", 0);
		isVertical = getIntent().getBooleanExtra("isVertical", false);
		vUrl = getIntent().getStringExtra("vUrl");
		rid = getIntent().getLongExtra("rid", 0);
        
		mWebFragment = CloudWebViewFragment.getInstance(mUrl, mWebViewListener);
		
		// The fragment goes into content_frame, the same view as llWebView, so hiding or resizing
		// llWebView hides or resizes the page.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mWebFragment, "cloudWebViewFragment").commit();
        
		bandBroadCast();
		handleAppSwitch();
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		// The player view is made when a player opens (openPlayer). closePlayer sets it to null, after
		// which the lifecycle and back handling skip it.
		// openPlayerFromChat only acts when fromChat is false, so it is called for a video
		// address given without the chat flag.
		if(!fromChat && vUrl != null)
		{
			openPlayerFromChat();
		}

	}
	
	public int getScreenMode() {
		return screenMode;
	}
	
	
	public void bandBroadCast() 
	{
			// A "login_from_webview" broadcast finishes this activity and starts PlayerActivity
			// with the same page address.
			loginReceiver = new BroadcastReceiver() 
			{
			    @Override
			    public void onReceive(Context context, Intent intent) 
			    {	            
	                Intent intentStart = new Intent(mContext, PlayerActivity.class);
	                intentStart.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, mUrl);
	                finish();
	                startActivity(intentStart);
			    }
			};
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("login_from_webview");
			BroadcastKey.registerReceiver(this, loginReceiver, intentFilter);
		
	}
	
	private void handleAppSwitch()
	{
		// This assigns the application's single listener field, so the instance that last ran
		// onCreate receives every foreground and background switch.
		AlvotroApplication.getInstance().mAppLis = new AlvotroApplication.ApplicationSwitch()
		{

			@Override
			public void onAppForeground() {
				MLog.e("AlvotroApplication", "onAppForeground called");
				if(IMClient.getInstance().getService() != null) {
					IMClient.getInstance().getService().notifyForeGroudChg(true);
				}
				// On foreground the script interface reconnects before the page's OnActiviate
				// runs. On background OnDeactivate runs before closeAll. The try/catch lets pages
				// without these functions ignore the call.
				if(getmWebFragment() != null && getmWebFragment().mScriptInterface != null)
				{
					getmWebFragment().mScriptInterface.connectAll();
				}
				if(getmWebFragment().getWebview() != null) {
					getmWebFragment().getWebview().loadUrl("javascript:try{OnActiviate();}catch(e){}");
				}
			}

			@Override
			public void onAppBackground() {
				MLog.e("AlvotroApplication", "onAppBackground called");
				if(IMClient.getInstance().getService() != null) {
					IMClient.getInstance().getService().notifyForeGroudChg(false);
				}
				if(getmWebFragment().getWebview() != null) {
					getmWebFragment().getWebview().loadUrl("javascript:try{OnDeactivate();}catch(e){}");
				}
				if(getmWebFragment() != null && getmWebFragment().mScriptInterface != null)
				{
					getmWebFragment().mScriptInterface.closeAll();
				}
			}
			
		};
	}

	public void onFrameReady() {
		mAppUpdater.checkUpdate();

	}
	
	@Override
	protected void onResume()
	{
		MLog.d(TAG, "onResume");
		super.onResume();
		
		MobclickAgent.onResume(this);
		// The player is null whenever none is open, so these calls only happen while a player
		// exists.
		if(mAlvotroPlayerView != null) 
		{
			mAlvotroPlayerView.onResume();
		}
	}
	
	@Override
	protected void onPause()
	{
		MLog.d(TAG, "onPause");		
		if(mAlvotroPlayerView != null)
		{
			// The player pauses before super.onPause, the reverse of onResume, where it resumes
			// after super.onResume.
			mAlvotroPlayerView.onPause();
		}
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
       super.onConfigurationChanged(newConfig);
       // Landscape hides the web area and sets the full-screen flag, leaving only the player.
       // Portrait clears the layout lock so the next layout pass shows the web area again, then
       // clears full screen.
       if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
       {
            llWebView.setVisibility(View.GONE);
    	   
        	toggleFullScreen(true); //实现全屏
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            updateSurfaceLock = false;
            
        	toggleFullScreen(false);
        }
    }
	
	public void changeToFull()
	{
         llWebView.setVisibility(View.GONE);
         getWindow().setFlags(
        		 WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	public void changeToHalf()
	{
         llWebView.setVisibility(View.VISIBLE);
         WindowManager.LayoutParams attrs = getWindow().getAttributes();
	 	 // AND with the inverted bit clears only FLAG_FULLSCREEN and keeps every other window
	 	 // flag.
	 	 attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 	 getWindow().setAttributes(attrs);
	}

	
	private void toggleFullScreen(boolean isFull)
	{
        if(isFull)
        {
			getWindow().setFlags(
				 WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		else
		{
     	 WindowManager.LayoutParams attrs = getWindow().getAttributes();
     	 attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	 getWindow().setAttributes(attrs);
		}
	}
	
	public void launchFileActivity(String callBack, String type, int index)
	{
		// Each call replaces mFileUtils with a new instance holding this callback, type and index.
		// A result that arrives later is therefore handled with the most recent request's values.
		mFileUtils = new FileSelectUtils(callBack, type, StaticWrapper.APP_CONTEXT, index);
		mFileUtils.lauchActivity(this);
	}
	
	public void launchUploadTask(String callBack, int index, String data)
	{
		mUploader.initUploader(data, callBack, index, getmWebFragment());
	}
	
	public void cancelUploadTask(String callBack)
	{
		mUploader.cancelUploadTask(callBack);
	}
	
	public void stopUpload(String taskId) 
	{
		mUploader.stopUpload(taskId);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		//分享回调
		if(mShareUtils != null)
		{
			// Share results are forwarded for every request code, before any of the
			// fragment-dependent handling.
			mShareUtils.onActivityResult(requestCode, resultCode, data);
		}
		
		// Without a fragment, no file, photo or QR result is handled.
		if(getmWebFragment() != null)
		{
			// Result codes are compared to -1, which is Activity.RESULT_OK. The picture and video
			// requests (10000, 10001) also reset the application's mIsIgnoreAct first.
			if(requestCode == FileSelectUtils.ACTIVITY_IMG_RESULT || requestCode == FileSelectUtils.ACTIVITY_VIDEO_RESULT)
			{	
				// The flag is reset for picture and video requests whatever the result code,
				// including cancel.
				AlvotroApplication.getInstance().mIsIgnoreAct = false;
				if(resultCode == RESULT_OK && mFileUtils != null) 
				{
					mFileUtils.handleResult(data, getmWebFragment().getWebview());
				}
			}
			if(requestCode == FileSelectUtils.ACTIVITY_AUDIO_RESULT)
			{
				if(resultCode == RESULT_OK && mFileUtils != null) 
				{
					mFileUtils.handleResult(data, getmWebFragment().getWebview());
				}
			}
			// A file result is only logged; nothing goes back to the page.
			if(requestCode == FileSelectUtils.ACTIVITY_FILE_RESULT)
			{
				if(resultCode == RESULT_OK ) 
				{
					MLog.d(TAG, "file open");
				}
			}
			// Receives every request code, together with the uploader and the fragment.
			mTakePhontUtils.onActivityResult(requestCode, resultCode, data,mUploader,getmWebFragment());
			if(requestCode == SCAN_QR && resultCode == RESULT_OK) {
				// The callback and index are the ones stored by the latest launchQRScan.
				mNativeToJsMsg.handleQRResult(data.getStringExtra("result"), QRCallback, QRIndex);
			}
		}	
	}
    
    public void openPlayer(String data)
    {
	    
    	// Parses the JSON into PlayerData. When parsing yields null, only a toast is shown and
    	// neither the layout nor the player changes.
    	PlayerData pData = JSON.parseObject(data, PlayerData.class);
    	if(pData == null)
    	{
	    	ToastUtil.ToastMessage(mContext, R.string.video_load_error);
    	}else{
    		screenMode = pData.screenMode;
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Example with a display height of 1920 px: screenMode 1 or a vertical video gives a
			// web area of (int)(1920 * 0.4) = 768 px at the bottom. Otherwise the web area gets
			// 1920 minus DensityUtil.dip2px(this, pData.height).
			int height = wm.getDefaultDisplay().getHeight();
    		if(screenMode == 1 || isVertical)
    		{
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(height * 0.4));
    			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
    			llWebView.setLayoutParams(lp);
    		}else
    		{
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height - DensityUtil.dip2px(this, pData.height));
    			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
    			llWebView.setLayoutParams(lp);
    		}

    		// The player's params fill the whole root layout.
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);   		
    		mAlvotroPlayerView = new AlvotroPlayerView(this);
    		mAlvotroPlayerView.setLayoutParams(lp);
    		// The player is added to the root after the web area is resized, so the two do not
    		// overlap. Each call adds a new player view; the page closes one before opening another.
    		this.rlWebviewRoot.addView(mAlvotroPlayerView);
    		mAlvotroPlayerView.setIsVertical(isVertical);
  
    		MLog.d("VideoPlayerView", "openPlayer");	
    	}
    	
    }
    
    /**
     * Builds PlayerData from the intent extras instead of JSON and repeats openPlayer's layout
     * steps. The fixed height of 203 sets the web area size when the video is not vertical.
     */
    private void openPlayerFromChat()
    {
		if(!fromChat)  //不是从聊天界面打开
		{
			PlayerData pData = new PlayerData();
			pData.uid = NJSWrapper.getSingleton().getUid();
	   		pData.screenMode = screenMode;
	   		pData.rid = (int) rid;
	   		pData.videoUrl = vUrl;
	   		pData.height = 203;
	   	    
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int height = wm.getDefaultDisplay().getHeight();
			if(screenMode == 1 || isVertical)
			{
			    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						(int)(height * 0.4));
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				llWebView.setLayoutParams(lp);
			}else
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						height - DensityUtil.dip2px(this, pData.height));
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				llWebView.setLayoutParams(lp);
			}
	   		
	  		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);   		
	  		mAlvotroPlayerView = new AlvotroPlayerView(this);
	  		mAlvotroPlayerView.setLayoutParams(lp);
	  		this.rlWebviewRoot.addView(mAlvotroPlayerView);
	  		mAlvotroPlayerView.setIsVertical(isVertical);
	  
	  		MLog.d("VideoPlayerView", "openPlayer");	
		}

    }
	
	/**
	 * Stops playback, requests portrait, removes the view and clears the field. A second call does
	 * nothing because the field is then null.
	 */
	public void closePlayer()
	{
    	if(mAlvotroPlayerView != null)
    	{
    		mAlvotroPlayerView.stopPlay();
    		//强行竖屏显示
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		rlWebviewRoot.removeView(mAlvotroPlayerView);
    		

    		mAlvotroPlayerView = null;
    	}
		
	}
	
	@Override
	public void onBackPressed() 
	{
		// While a player is open and isCanBack is false, the press is consumed with no effect.
		// Otherwise the player closes first, then the web history goes back, and the default back
		// runs only when there is no fragment or GoBack returns false.
		if(mAlvotroPlayerView != null)
		{
			if( mAlvotroPlayerView.isCanBack())
			{
				closePlayer();
				if( getmWebFragment() == null || !getmWebFragment().GoBack())
		            super.onBackPressed();
			}				          
		}
		else
		{
			 
             super.onBackPressed();
		}
	}
	
	/**
	 * When the page cannot go back, the task moves to the background instead of finishing the
	 * activity.
	 */
	public void webViewGoBack()
	{
		 if( getmWebFragment() == null || !getmWebFragment().GoBack())
            moveTaskToBack(true);
	}
	

	
	@Override
	protected void onDestroy()
	{
		MLog.d(TAG, "------------------------------onDestroy----------------------------");
		JsApiManagement.unRegisterCaller(this);
		if(mAlvotroPlayerView != null) {
		}
		mUploader.uploadReceiver.unregister(this);
		mShareUtils.onDestroy();
		unregisterReceiver(loginReceiver);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState)  {  
        super.onSaveInstanceState(outState);
    }  
	
	private int QRIndex ;
	private String QRCallback;
	/**
	 * Nothing happens when the camera check fails, so the page's callback is not called. Otherwise
	 * the callback and index are stored for onActivityResult.
	 */
	public void launchQRScan(String callback, int index) {
		if(UiUtils.cameraCheck(this)) {
			QRCallback = callback;
			QRIndex = index;
			Intent it = new Intent(this, CaptureActivity.class);
			startActivityForResult(it, SCAN_QR);
		}
	}
	
	public void openShare(String callback,String data,int index) {
	
	}
	
	/**
	 * Debounces connectivity broadcasts. The first one clears the flag and schedules
	 * sendNetworkMsg 2000 ms later, and any broadcast before that delay ends is skipped. Example:
	 * broadcasts at 0, 500 and 1500 ms produce one message at 2000 ms, reporting the state at that
	 * moment.
	 */
	boolean mIsLastConnectMsg = true;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.d(TAG, "onReceive() action = " + action);
            // 更新UI必须放在UI主线程里运行，否则引起异常

            if (action != null && mNativeToJsMsg != null && 
            		action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if(mIsLastConnectMsg) {
                    MLog.d(TAG, "do connect,mIsLastConnectMsg = " + mIsLastConnectMsg);
                    mIsLastConnectMsg = false;
                    // Posting through the view runs the runnable on the main thread, where the
                    // flag is reset before the state is sent.
                    llWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mIsLastConnectMsg = true;
							sendNetworkMsg();
						}
					}, 2000);
                }else {
                    MLog.d(TAG, "pass connect, mIsLastConnectMsg = " + mIsLastConnectMsg);
                }
            }
            MLog.d(TAG, "============================================================");
        }
    };
	public void getInfo(String callback,int index) {
		// When mGetGpsData is null, coordinates 0.0, 0.0 are sent in its place.
		if (mGetGpsData != null) {
			NativeToJsMsg.getInstance(this).getInfo(callback, index, mGetGpsData.longitude, mGetGpsData.latitude);
		} else {
			NativeToJsMsg.getInstance(this).getInfo(callback, index, 0.0, 0.0);
		}
	}
	public void checkUpdate(CheckUpdateResultData result) {
		mAppUpdater.handleCheckUpdate(result);
	}

    /**
     * Reports the connection state at the moment of the call: connected sends NetworkConnect with
     * whether it is Wi-Fi, otherwise NetworkDisconnect.
     */
    private void sendNetworkMsg() {
    	boolean isNetworkOn = NetWorkUtils.isNetWorkConnection(this);  
    	MLog.d(TAG, "isNetworkOn = " + isNetworkOn );  

        if ( isNetworkOn)  
        {  
            boolean isWifi = NetWorkUtils.isWifiConnection(this);  
            mNativeToJsMsg.NetworkConnect(isWifi);

        }  
        else   
        {  
            mNativeToJsMsg.NetworkDisconnect();

		}
	}

	@Override
	public void callJSApi(JsApiManagement.ApiName name, Object... datas) {
		// BACK_PRESSED goes to webViewGoBack. CLICK_THUMB_UP stores datas[0], which must be an
		// Integer, or the cast throws. Any other name is ignored.
		switch(name) {
		case BACK_PRESSED:
			webViewGoBack();
			break;
		case CLICK_THUMB_UP:
			thumbupType = (Integer) datas[0];
			break;
		default:
			break;
		}
		
	}
	public void GetLocation(String callback,int index){
		mNativeToJsMsg.GetLocation(callback,index, mGetGpsData);
	}

    //保持屏幕常亮
	public void keepScreenOn(){
		// Reference counting is turned off again before acquiring, so repeated calls still need
		// only one release.
		if(wakeLock != null) {
			LogUtils.i("Alvotro:", "wakeLock on");
           wakeLock.setReferenceCounted(false);
           wakeLock.acquire();
		}
	}
	
	public void releaseKeepScreenOn(){
		if(wakeLock != null) {
			LogUtils.i("Alvotro:", "wakeLock off");
		   wakeLock.release();
		}
	}

	// 播放器的点赞：点赞状态在页面里，页面经 JSApiCommon.onClickThumbup 告知
	private int thumbupType;

	public int getThumbupType() {
		return thumbupType;
	}

	/**
	 * Sends "1" to the page's OnClickThumbupToPage, and removeThumb sends "0". The like state
	 * itself stays in the page.
	 */
	public void addThumb() {
		getmWebFragment().loadScript("javascript:OnClickThumbupToPage(\"1\")");
	}

	public void removeThumb() {
		getmWebFragment().loadScript("javascript:OnClickThumbupToPage(\"0\")");
	}
	
	
}
