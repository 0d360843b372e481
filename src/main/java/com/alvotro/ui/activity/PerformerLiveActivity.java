/*
 * Runs a performer's live broadcast screen: it prepares an upload and play address, creates a live
 * resource on the server, records from the camera through the surface panel, and shows the running
 * live panel with watcher counts, comments and interaction requests. onCreate reads an optional
 * group id, builds the UI and fetches the stream URL; when groups are already chosen, startLive
 * follows, and its resource callback stores the resource id and opens the server notification
 * channel. Messages from that channel are posted to mHandler, which updates counts and the
 * interaction panel. The live ends from the stop dialog, from onPause or from onDestroy, and
 * needSendStopMessage is cleared before the end report is sent so a later caller skips it.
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
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.av.media.InteractHost;
import com.alvotro.av.upload.RefreshLiveStopProgressCallback;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.bussinessmodels.WatcherBiz;
import com.alvotro.entity.Group;
import com.alvotro.entity.LiveInfoData;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.LiveStatus;
import com.alvotro.entity.NetworkState;
import com.alvotro.entity.User;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.entity.bean.MessageBodyBean.Creator;
import com.alvotro.entity.bean.MessageBodyBean.NextPags;
import com.alvotro.network.callbacks.HttpCallback;
import com.alvotro.network.request.RequestFailure;
import com.alvotro.network.request.AlvotroRequest;
import com.alvotro.network.request.VolleyRequest;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.ResCallback;
import com.alvotro.njs.top;
import com.alvotro.ui.loadingview.LoadingViewAlvotro;
import com.alvotro.util.Callback;
import com.alvotro.util.LogUtils;
import com.alvotro.util.ShareData;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.ui.data.CreatorData;
import com.alvotro.vcloud.ui.data.UploadUrlData;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.StringUtil;
import com.alvotro.vcloud.utils.UiUtils;
import com.alvotro.viewcontrollers.performer.OnPerformerLivePanel;
import com.alvotro.viewcontrollers.performer.PerformerInteractionPanel;
import com.alvotro.viewcontrollers.performer.PerformerLiveStartPanel;
import com.alvotro.viewcontrollers.performer.SharePanle;
import com.alvotro.viewcontrollers.performer.StopLivePanel;
import com.alvotro.viewcontrollers.performer.SurfaceViewPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides shareToPlatform and shareToGroup from HasShareActivity, so the share panel can hand
 * the chosen target back to this screen.
 */
public class PerformerLiveActivity extends HasShareActivity
{

	/**
	 * Set by the first stopInteractionTask call so later calls skip cancelling and releasing
	 * again; no method in this class sets it back to false.
	 */
	public boolean				interactionStoped		= false;
	/**
	 * 主播开始直播表达面板
	 */
	public PerformerLiveStartPanel	performerLiveStartPanel;
	/** 开始直播的展示界面 */
	public OnPerformerLivePanel		onPerformerLivePanel;
	/** 分享面板 */
	public SharePanle				sharePanle;
	/** 显示屏幕的宽高 */
	public Display					display;
	/** 螢幕的旋轉方向 */
	public static boolean			ifPortrait			= true;
	/** 直播间标题 */
	public String					title				= "";
	/** 直播间内容简介 */
	public String					summary				= "";
	/** 直播间标签 */
	public String					tags				= "";
	/**
	 * Shown by getTagsFromNet while tags load and hidden once the result is posted back.
	 */
	public LoadingViewAlvotro		loading;

	/**
	 * Audience groups, filled from the "gid" intent extra, by startLive or by setGroups; a
	 * non-empty list makes initPlayUrl start the live as soon as a play URL is known.
	 */
	public List<Group>				addGroups			= new ArrayList<Group>();
	/**
	 * Set to this in onCreate and used for toasts, network checks and LiveBiz calls.
	 */
	public Context					mContext;
	/**
	 * Created in openLive from the surface panel's media engine; a PerformerInteractionPanel built
	 * before that receives null here.
	 */
	private InteractHost			mInteractHost		= null;
	/**
	 * Created on first need by openInteraction, addWantInteractionPeople or
	 * removeWaitInteractionPeople; acceptTheInvitation, addInteractionConnecting and
	 * removeInteractionConnection use it without a null check, so one of those must have run
	 * first.
	 */
	public PerformerInteractionPanel	performerInteractionPanel;
	/** 开始到现在的时间 */
	public long						duration;
	/** 上传服务器地址 */
	private String					uploadServerUrl		= "";
	/** 播放地址 */
	private String					playUrl				= "";
	/**
	 * Wrapper of the signed-in user built in startLive, or in openLive if still null; its uid is
	 * passed to startRec.
	 */
	private CreatorData				creator;
	/** 上传用的UUID */
	private String					mUploadUuid			= null;
	/** 资源ID */
	private long					mRid;
	/**
	 * -1 means no local live id yet; startLive asks top.PublishLive once and reuses the id in
	 * screenshot, title and end reports.
	 */
	private int						liveId				= -1;
	/**
	 * Camera preview and recorder, looked up again by initUi after every layout change.
	 */
	public SurfaceViewPanel			surfaceViewPanel;
	/** 直播结束主播面板 */
	public StopLivePanel			stopLivePanel;
	/**
	 * Bound to the thread that constructs the activity, the main thread, so network callbacks post
	 * view updates through it; onDestroy clears all its pending work.
	 */
	public Handler					mHandler			= new Handler();
	/** 记录及时观众的人数 */
	public int						watcherNUm			= 1;
	/** 直播中的点赞数量 */
	public int						likesNum			= 0;
	/** 判断是否有标题以决定直播结束是否显示默认标题 */
	public boolean					isDefaultTitle		= true;
	/**
	 * Reset by openUpdateSpeed(true); playTimeCounter measures duration from it.
	 */
	public long						startTime			= 0;
	/**
	 * Filled from NJSWrapper in onCreate and sent in screenshot and end reports.
	 */
	public long						userId;
	/**
	 * Set when createLiveSource reports success or when a live opens without network;
	 * sendStopLiveMessage clears it before sending.
	 */
	public boolean					needSendStopMessage	= false;
	/**
	 * Guards sendStartLiveMessage so top.StartLive runs once per activity.
	 */
	public boolean					hasSendStartLiveMessage	= false;
	/**
	 * True when openLive ran with no network; passed to the review page.
	 */
	private boolean					isNoNetLive			= false;
	private boolean					hasfinished			= false;
	/**
	 * Last link given to updateScreenshot, reused as the share image link.
	 */
	private String					screenshotLink		= "";
	/**
	 * Latest network state, updated by mReceiver.
	 */
	private NetworkState			nowNet;
	/**
	 * Volatile so the write in close is seen by the stream URL callbacks wherever they run; once
	 * true they skip startLive.
	 */
	private volatile boolean hasStoped = false;
	
	/** 每1秒刷新一次直播面板的时间和上传速度 */
	Runnable playTimeCounter = new Runnable()
							 {
								 @Override
								 public void run()
								 {
									 // Reposts itself first, so it ticks each second until
									 // openUpdateSpeed(false) removes it.
									 mHandler.postDelayed(this, 1000);
									 // Milliseconds since startTime, e.g. startTime 10,000 and now
									 // 75,000 gives 65,000.
									 duration = (System.currentTimeMillis() - startTime);
									 String timeString = LiveBiz.getIns().showTimeCount(duration);
									 // Integer division drops the remainder, e.g. 2,560 becomes 2
									 // for the label.
									 int speed = surfaceViewPanel.mUploadSpeed /1024;
									 onPerformerLivePanel.changeRedPointStatus();
									 String speedstring = "上传："+speed+"kB/秒";
									 onPerformerLivePanel.updateSpeedAndTime(speedstring,
											timeString);
								 }
							 };
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Records the requested orientation in the static flag before any panel is built; panels
		// and the server direction value (1 portrait, 0 landscape) read it.
		if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			ifPortrait=true;
		}else {
			ifPortrait=false;
		}
		// Only reads the intent, so it can run before super.onCreate; addGroups is filled before
		// initUi decides whether to show the audience picker.
		getGroupPassed();
		mContext = this;
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this precedes the layout
		// choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 根据屏幕方向选择布局
		if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.performerlive_portrait);
		}
		else
		{
			setContentView(R.layout.performerlive_landscape);
		}
        userId = NJSWrapper.getSingleton().getUid();
		// true lets initUi open the audience picker when no group came with the intent.
		initUi(true);
		
		// Runs after initUi because an offline start calls startLive at once, which uses
		// performerLiveStartPanel.
		initPlayUrl();
		// Loads the first page of tags into the start panel.
		nextPageTags(1);
		//关心网络状态
		 nowNet = NetWorkUtils.getNetworkState(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy.
        this.registerReceiver(mReceiver, mFilter);
		
	}
	/**
	 * Adds one Group and returns true when the intent carries a non-zero "gid"; an absent extra
	 * defaults to 0 and adds nothing. Example: gid 42 leaves addGroups holding one group with gid
	 * 42.
	 */
	public boolean getGroupPassed(){
		Intent getintnet= getIntent();
		if (getintnet!=null) {
			long gid = getintnet.getLongExtra("gid", 0);
			if (0!=gid) {
				Group addgroup = new Group();
				addgroup.setGid(gid);
				addGroups.add(addgroup);
				return true;
			}
		}
		return false;
	}
	/** 从xml文件中实例化控件 */
	public void initUi( boolean init )
	{
		// Rebuilt with the current title, tags and summary so values kept across a rotation
		// reappear.
		performerLiveStartPanel = new PerformerLiveStartPanel( this, title,
				tags,summary );
		surfaceViewPanel = findViewById( R.id.sv_player_panel );
		boolean isPortrait = getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT;
		sharePanle = new SharePanle( this, isPortrait );
		loading = findViewById(R.id.lv_loading_alvotro);
		surfaceViewPanel.init( this );
		// The camera is opened before the live starts so the performer sees a preview.
		surfaceViewPanel.openCameraBeforeOnLive();
		// With no groups on a first build the audience picker opens; with any groups, including
		// after a rotation, the open button is enabled after one second; with no groups on a
		// rebuild neither happens.
		if (init && (addGroups==null||(addGroups!=null&&addGroups.size()==0))) {
			performerLiveStartPanel.addAudience();
		}else if (addGroups!=null&&addGroups.size()>0) {
			postToOpenLiveCanClick();
		}
		// Once the server resource exists the open button is enabled at once, as after a rotation.
		if (mRid!=0) {
			performerLiveStartPanel.setOpenLiveCanClick();
		}
	}
	
	
	
	/**
	 * Requests watchers of resource mRid, passing 10 and the given time, and adds the returned
	 * users to the live panel.
	 */
	public void getWatchLiveUserList(long time)
	{
		LiveBiz.getIns().getLiveRoomWatcherList(mRid, 10, time,
				new com.alvotro.util.Callback()
				{
					@Override
					public void onCallback( final Object pValue )
					{
						final MessageBodyBean.WatcherList returnData = (MessageBodyBean.WatcherList) pValue;
						// Posted so the view update runs on the handler's thread; a null result or
						// user list is ignored.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (onPerformerLivePanel != null
										&& returnData != null
										&& returnData.users != null)
								{
									onPerformerLivePanel.addWatchers( returnData.users );
								}
							}
						}) ;
						
						
					}
				} );
	}

	@Override
	protected void onStart()
	{

		super.onStart();
	}

	@Override
	protected void onResume()
	{
		// 初始化上传广播接收器
		if (top.mUploader == null)
		{
			// The uploader sits in the static top.mUploader; it is created and registered on
			// resume and dropped on pause.
			top.mUploader = new Uploader( this );
			top.mUploader.uploadReceiver.register( this );
		}
		if (surfaceViewPanel != null)
		{
			surfaceViewPanel.onResume();
		}
		super.onResume();
		UiUtils.keepScreenOn( this, true );
	}

	@Override
	protected void onPause()
	{
		// 注销上传广播接收器
		if (top.mUploader != null)
		{
			top.mUploader.uploadReceiver.register( this );
			top.mUploader.uploadReceiver.unregister( this );
			// Clearing the static reference lets the next onResume create a fresh uploader.
			top.mUploader = null;
		}
		if (surfaceViewPanel != null)
		{
			surfaceViewPanel.onPause();
		}
		stopInteractionTask();
		// Pausing ends the interaction and the live: appBackgroundLiveStop stops recording and
		// shows the review page if the live panel is open.
		appBackgroundLiveStop();
		if (stopLivePanel!=null) {
			// Cancels any pending upload-progress update on the stop panel.
			stopLivePanel.clearDelayUpdateUploadInfoAndEndClickAction();
		}
		super.onPause();
	}

	/** 取消互动并释放互动主机 */
	public void stopInteractionTask()
	{
		if (!interactionStoped)
		{
			 // Failures from cancel or release are printed and swallowed; the flag is already set,
			 // so they are not retried.
			 try
			{
				interactionStoped = true;
				if (performerInteractionPanel != null)
				{
					performerInteractionPanel.cancelInteraction();
				}
				if (mInteractHost != null)
				{
					mInteractHost.release();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void openInteraction()
	{
		if (performerInteractionPanel == null)
		{
			// The interaction panel is built from the default display and the current host, which
			// may still be null.
			display = getWindowManager().getDefaultDisplay();
			performerInteractionPanel = new PerformerInteractionPanel( this,
					display, mInteractHost );
		}
		performerInteractionPanel.showInteractionSelectPanel();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		UiUtils.keepScreenOn( this, false );
	}

	public void close(boolean hasNotStartBeCancel)
	{
		// Set first so pending stream URL callbacks do not start a live after closing.
		hasStoped = true;
		stopInteractionTask();
		// An end report with size 0 is sent when the caller asks for it and a resource was
		// created.
		if (hasNotStartBeCancel&&needSendStopMessage) {
			sendStopLiveMessage(0);
		}
		// Calls the parent's back handling directly, skipping this class's onBackPressed.
		super.onBackPressed();
	}

	public void sendStopInteractionConnection( long tarId )
	{
		// Asks the server to end the interaction between this user and viewer tarId in resource
		// mRid.
		WatcherBiz.getIns().sendWantDisConnectInteractionMessage(NJSWrapper.getSingleton().getUid(),mRid,tarId,new Callback(){

			@Override
			public void onCallback( Object pValue )
			{
				if (pValue!=null) {
					MessageBodyBean.OnLiveMessage onLiveMessage = (MessageBodyBean.OnLiveMessage) pValue;
				}
			}
		
		} );
	}

	@Override
	protected void onDestroy()
	{
		if (needSendStopMessage) {
			// Sends the end report if still pending, using the recorded live size.
			sendStopLiveMessage( surfaceViewPanel.liveSize );
		}
		if (surfaceViewPanel != null)
		{
			surfaceViewPanel.onDestroy();
		}
		unregisterReceiver(mReceiver);
		// Drops playTimeCounter, delayed enable posts and reconnect retries so none run after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void updateScreenshot( String screenshotLink, int width, int height )
	{
		try
		{
			// Skipped while the activity is finishing or destroyed; otherwise the link is kept for
			// sharing and reported with the play URL, upload key, live id, user id and image size.
			if(!isDestroyed()&&!isFinishing()){
				this.screenshotLink = screenshotLink;
				top.UpdateScreenshot( playUrl, screenshotLink,// "url"，地址；
				mUploadUuid,// 上传的key；
				liveId,// 直播id；
				userId,// 用户id；
				width,// 图片宽；
				height// 图片高；
				);
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	public void removeWantAndWaitAndDoingInteractionPeople(
			MessageBodyBean.Creator creator )
	{
		// A viewer who cancelled is removed from the waiting list and, if connected, from the
		// connections, which shows the canceled notice.
		removeWaitInteractionPeople( creator );
		boolean isIn = removeInteractionConnection( creator );
		if (isIn)
		{
			performerInteractionPanel.showHasCanceledConnection();
		}
	}

	public void removeWaitInteractionPeople( Creator creator )
	{
		if (performerInteractionPanel == null)
		{
			display = getWindowManager().getDefaultDisplay();
			performerInteractionPanel = new PerformerInteractionPanel( this,
					display, mInteractHost );
		}
		// A null creator changes nothing but still refreshes the waiting count.
		if (creator != null)
		{
			performerInteractionPanel.removeWantInteractionPeople( creator );
		}
		int num = performerInteractionPanel.getWantConnectPeopleNum();
		onPerformerLivePanel.showWantReactionPeopleNum( num );
	}

	/** 添加互动用户消息的等待 */
	public void addWantInteractionPeople( Creator creator )
	{
		if (performerInteractionPanel == null)
		{
			display = getWindowManager().getDefaultDisplay();
			performerInteractionPanel = new PerformerInteractionPanel( this,
					display, mInteractHost );
		}
		if (creator != null)
		{
			performerInteractionPanel.addWantInteractionPeople( creator );
		}
		// The badge shows the waiting count after the addition.
		int num = performerInteractionPanel.getWantConnectPeopleNum();
		onPerformerLivePanel.showWantReactionPeopleNum( num );
	}

	public void acceptTheInvitation( final Creator creator )
	{
		// Shows the waiting state first, then tells the server; a non-null reply removes the
		// viewer from the waiting list and refreshes the count.
		performerInteractionPanel.waitInteraction( creator,ifPortrait );
		
		LiveBiz.getIns().sendReceiveInteractionMessage(NJSWrapper.getSingleton().getUid(),mRid,creator.uid,new Callback(){

			@Override
			public void onCallback( Object pValue )
			{
				if (pValue!=null) {
					removeWaitInteractionPeople( creator );
				}
			}});

	}

	public void startLive( List<Group> groups )
	{
		// An empty list only shows a toast; a null list would fail here.
		if (groups.size()==0) 
		{
			ToastUtil.ToastMessage( mContext, R.string.please_select_audience );
		}else {
			addGroups = groups;

			// A live id is requested once and reused on later calls.
			if (liveId == -1)
			{
				liveId = top.PublishLive();
			}
			User selfUser = NJSWrapper.getSingleton().getSession().getUser();
			creator = new CreatorData( selfUser );
			postToOpenLiveCanClick();
			// With no title, a default built from the user's nickname is used.
			if (StringUtil.isNullOrEmpty( title ))
				title = LiveBiz.getIns().getDefaultLiveTitle(mContext,NJSWrapper.getSingleton().getUser().getNickname() );

			if (StringUtil.isNullOrEmpty( playUrl ))
			{
				setDefaultPlayUrl();
			}
				// The resource callback stores the server id, enables the open button and opens
				// notifications; the direction argument is 1 for portrait and 0 for landscape.
				boolean has = LiveBiz.getIns().createLiveSource(playUrl, liveId, title, null, groups, summary, new ResCallback(){

				@Override
				public void call( long rid ) {
					mRid = rid;
					setOpenLiveCanClick();
					openNotification();
				}}, ifPortrait ? 1 : 0, 0);
	            // The end report is needed once createLiveSource returns true.
	            if (has) {
	            	needSendStopMessage = true;
				}
		}
	}
	public void openNotification(){
		// The first callback handles the reply to opening the channel and sets the viewer count;
		// the second handles later messages with comments, likes and interaction actions.
		NJSWrapper.getSingleton().getController().openResourceNotification(NJSWrapper.getSingleton().getUid(),
	            mRid,
	            new com.alvotro.njs.Callback()
	            {
	                @Override
	                public void call(Object s, final Message data)
	                {
	                    // Anything but code 200 is ignored here.
	                    if (200 == data.getCode())
	                    {
	                    	final MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(data.getBody().toString(), MessageBodyBean.OnLiveMessage.class);
	    					mHandler.post(new Runnable()
	    					{
	    						@Override
	    						public void run()
	    						{
	    							try
	    							{
	    								if (onLiveMessage != null
	    										&& onLiveMessage.message != null
	    										&& onLiveMessage.message.creator != null)
	    								{

		                                    watcherNUm = onLiveMessage.message.viewer_count;
		                                    onPerformerLivePanel.setLiveWatcherNum( watcherNUm );
	    								}
	    							}
	    							catch ( Exception e )
	    							{
	    								e.printStackTrace();
	    							}
	    						}
	    					} );
	                    }

	                }
	            }, 
	            new com.alvotro.njs.Callback(){
					@Override
					public void call( Object err , final Message data )
					{
						if (200 == data.getCode())
	                    {
							LogUtils.d( "data" ,data.getBody().toString());
							// On code 200 the "message" object becomes LiveInfoData, from which
							// updateLiveInfo takes the resource id.
							updateLiveInfo(JSON.parseObject(data.getBody().getJSONObject("message").toString(),LiveInfoData.class));
	                    }
						// Parsed whatever the code; a message without creator is ignored below.
						final MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(data.getBody()
								.toString(), MessageBodyBean.OnLiveMessage.class);
						if (mHandler!=null) {
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										//有评论或者互动操作
										if (onLiveMessage != null
												&& onLiveMessage.message != null
												&& onLiveMessage.message.creator != null)
										{
											LogUtils.e( "pushmessage:" ,onLiveMessage.message.creator.nickname);
											if ( onPerformerLivePanel != null )
											{
												// comment_type为3表示互动操作
												if ( onLiveMessage.message.comment_type.equals( "3" ) )
												{
													//提出了互动申请
													if ( onLiveMessage.message.action_type == LiveMessageType.WANTINTERACTION
															.getValue() )
													{

														// Action WANTINTERACTION adds the viewer to the
														// waiting list.
														addWantInteractionPeople( onLiveMessage.message.creator );

													}//取消了互动申请
													else if( onLiveMessage.message.action_type == LiveMessageType.CANCELINTERACTION.getValue() )
													{

														// CANCELINTERACTION removes the viewer from waiting
														// and from any connection.
														removeWantAndWaitAndDoingInteractionPeople( onLiveMessage.message.creator );

													}//直播间同意了互动，已经生成互动播放地址，主播应该用来生成接受对方流的播放地址
													else if( onLiveMessage.message.action_type == LiveMessageType.CREATEINTERACTIONPLAYURL.getValue() )
													{

														// The first comment's content carries the address
														// used to connect to the viewer's stream.
														addInteractionConnecting( onLiveMessage.message.creator,onLiveMessage.message.comments.get(0).content );

													}
												} //说话评论和点赞的观众
												else if ( onLiveMessage.message.comment_type.equals( "2" ) || onLiveMessage.message.comment_type.equals( "1" ) )
												{
													// Types "1" and "2" go to the message list; other
													// types besides "3" are not shown.
													onPerformerLivePanel.addMessage( onLiveMessage );
												}
												
												// Counts refresh for every message with a creator,
												// interaction ones included.
												watcherNUm = onLiveMessage.message.viewer_count;
												onPerformerLivePanel
														.setLiveWatcherNum( watcherNUm );
												// The server like count replaces the local value
												// that addLikesNum increments.
												likesNum = onLiveMessage.message.thumbup_count;
												
											}
										
										}
									}
									catch ( Exception e )
									{
										// A malformed message is printed and dropped instead of
										// escaping on the handler thread.
										e.printStackTrace();
									}
								}
							} );
						}
					}});
		
	}
	/**
	 * Enables the open button on the next handler turn.
	 */
	public void setOpenLiveCanClick() {
		if (mHandler!=null&&performerLiveStartPanel!=null) {
			mHandler.post(new Runnable(){

				@Override
				public void run()
				{
					performerLiveStartPanel.setOpenLiveCanClick();
				}});
		}
	}
	/**
	 * Same as setOpenLiveCanClick but after one second.
	 */
	public void postToOpenLiveCanClick() {
		if (mHandler!=null&&performerLiveStartPanel!=null) {
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run()
				{
					performerLiveStartPanel.setOpenLiveCanClick();
				}}, 1000);
		}
	}
	/**
	 * 开始直播并且打开开始直播主播面板
	 * 
	 */
	public void openLive( String livetile, String livetags, final String livesummary )
	{
		// Cases: network and no resource shows server busy; network with a resource opens
		// normally; no network opens an offline live that still needs an end report.
		performerLiveStartPanel.closeKeboard();
		if (( mRid == 0 ) && NetworkState.NONE != NetWorkUtils.getNetworkState(this)) {
			ToastUtil.ToastMessage( mContext, R.string.server_is_busy );
		}else {
			if (NetworkState.NONE == NetWorkUtils.getNetworkState(this)) {
				needSendStopMessage = true;
				isNoNetLive = true;
				LiveBiz.getIns().updateDirection(playUrl, liveId, ifPortrait?1:0);
			}
			
			title = livetile;
			tags = livetags;
			summary = livesummary;
			// Remembers whether a title was given; gotoReviewLive passes the negation.
			isDefaultTitle = StringUtil.isNullOrEmpty( title );
			if ( onPerformerLivePanel == null )
				onPerformerLivePanel = new OnPerformerLivePanel( this );
			
				// Takes a screenshot before streaming; without network shotScreen only shows a
				// toast.
				shotScreen( false );
				
					// The interaction host is created once, from the surface panel's media engine.
					if (mInteractHost == null)
					{
						mInteractHost = new InteractHost(
								surfaceViewPanel.mMediaEngine,this, ifPortrait );
					}
				
			
			getWatchLiveUserList(System.currentTimeMillis());
			// Pushes title, tags and summary with PUBLISH status.
			updateTitleContentTags( title, livetags, livesummary,LiveStatus.PUBLISH.getValue() );
			performerLiveStartPanel.dismiss();
			onPerformerLivePanel.show();
			onPerformerLivePanel.setLiveTitle( title );
			// The count starts at 1 before server updates arrive.
			setWatherNum( 1 );
			if(creator==null){
				User selfUser = NJSWrapper.getSingleton().getSession().getUser();
				creator = new CreatorData(selfUser);
			}
			// Starts recording and uploading to uploadServerUrl under the form field
			// "upload_file", with the upload key, title, live id and user id.
			surfaceViewPanel.startRec( uploadServerUrl, "upload_file",
					mUploadUuid, title, liveId,  creator.getUid());
		}
	}

	/** 转换直播横纵屏 */
	public void crossScreen()
	{
		// Saves the typed title before rotating so the rebuilt start panel shows it.
		title = performerLiveStartPanel.getTitle();
		if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			ifPortrait = false;
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else
		{
			ifPortrait = true;
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

	}

	/** 获取直播简介 */
	public String getSummary()
	{
		return summary;
	}

	/** 设置直播简介 */
	public void setSummary( String summary )
	{
		this.summary = summary;
	}

	public String getLiveTitle()
	{
		return title;
	}

	public void setGroups( List<Group> groups )
	{
		addGroups = groups;
	}

	/** 获取在开始时的标签 */
	public String getTags()
	{
		return tags;
	}
	/** 添加点赞数目 */
	public void addLikesNum()
	{
		// Local increment; the next server message overwrites it.
		likesNum = likesNum + 1;
	}
	public void addInteractionConnecting( Creator creator,String address )
	{
		// The viewer leaves the waiting list before the connection is added with the given
		// address.
		removeWaitInteractionPeople( creator );
		performerInteractionPanel.addInteractionConnected( creator, address, surfaceViewPanel.mMediaEngine,ifPortrait );
	}
	public boolean removeInteractionConnection( Creator creator )
	{
		// Returns whether the viewer was connected, which decides the canceled notice.
		return performerInteractionPanel.removeInteractionConnection( creator );
	}

	public void initPlayUrl()
	{
		// Offline: default URLs and an immediate start if groups exist. Online: request the stream
		// URL, fall back to defaults on failure, then start if groups exist and close has not run.
		if (NetworkState.NONE == NetWorkUtils.getNetworkState(mContext)) {

			setDefaultPlayUrl();
			if ( addGroups!=null&&addGroups.size()>0 )
			{
				startLive( addGroups );
			}
		}else {

			AlvotroRequest.getSteamUrl( VolleyRequest.getInstance(mContext), new HttpCallback<UploadUrlData>(){

				@Override
				public void onFailure( RequestFailure failucode, Exception e )
				{
					LogUtils.i("RequestFailure", failucode.toString());
						setDefaultPlayUrl();
						
						if ( addGroups!=null&&addGroups.size()>0&&!hasStoped )
						{
							startLive( addGroups );
						}
					
				}

				@Override
				public void onResponse( UploadUrlData response)
				{
					LogUtils.i("onResponse", response.toString());
					// An existing play URL is kept; the server values fill it only when empty.
					if (StringUtil.isNullOrEmpty( playUrl )) {
						uploadServerUrl = LiveBiz.getIns().getUploadServerUrl(response);
						mUploadUuid = LiveBiz.getIns().getMyUUID();
						playUrl = LiveBiz.getIns().getPlayUrl(response,mUploadUuid);
					}
					if (addGroups!=null&&addGroups.size()>0&&!hasStoped) {
						startLive(addGroups);
					}
				}
				
			} );
		
		}
	}

	public void setDefaultPlayUrl()
	{
		// Defaults are built only when URL, server and key are all empty, so a partly filled state
		// is left alone.
		if (StringUtil.isNullOrEmpty( playUrl )&&StringUtil.isNullOrEmpty( uploadServerUrl )&&StringUtil.isNullOrEmpty( mUploadUuid )) {
			uploadServerUrl = LiveBiz.getIns().getUploadServerUrl(null);
			mUploadUuid = LiveBiz.getIns().getMyUUID();
			playUrl = LiveBiz.getIns().getPlayUrl(null,mUploadUuid);
		}
	}

	public void removeWatcher( Creator creator )
	{
		onPerformerLivePanel.removeWatcher( creator );
	}

	public void addWatcher( Creator creator )
	{
		onPerformerLivePanel.addWatcher( creator );
	}
	public void updateLiveInfo(final LiveInfoData data){
		mHandler.post(new Runnable(){

			@Override public void run(){
				// A non-positive rid is ignored so an existing id is not cleared.
				if (data.getRid()>0)
				{
					mRid=data.getRid();
				}
			} 
		});
		
	}
	public void sendStartLiveMessage(long context_id,long user_id){
		if (!hasSendStartLiveMessage) {
			hasSendStartLiveMessage = true;
			// The context id is cast to int, so values outside the int range wrap.
			top.StartLive((int)context_id, user_id);
		}
	}
	public void updateTitleContentTags(String titleTar,String tarString,String content,int tag){
		// An empty title is replaced with the nickname default, and that field value is what gets
		// sent.
		if (StringUtils.isNullOrEmpty(titleTar)) {
			// 默认直播间标题
			title = LiveBiz.getIns().getDefaultLiveTitle(mContext,NJSWrapper.getSingleton().getUser().getNickname() );
		}
		boolean isNetworkOn = NetWorkUtils.isNetWorkConnection(mContext);
		// The update is sent when the network is up and top.resourceList has an entry for this
		// play URL.
		if (isNetworkOn&&top.resourceList.get(playUrl)!=null) {
			List<String> them = LiveBiz.getIns().getTags(tarString);
			int ifportrait = ifPortrait ? 1:0;
			LiveBiz.getIns().updateLiveTitleTagsContent(top.resourceList.get(playUrl).res,title,content,them,ifportrait,tag);
		}
		
	}
	public void nextPageTags(final int nextPage){
		LiveBiz.getIns().getNextPageTags(mHandler, nextPage, new com.alvotro.util.Callback(){

			@Override
			public void onCallback( Object pValue )
			{
				if (pValue!=null) {
					// A null result leaves the tag list unchanged.
					performerLiveStartPanel.addNextPageTags(nextPage, (NextPags)pValue);
				}
			}});
	}
	public void setWatherNum( int num )
	{
		onPerformerLivePanel.setLiveWatcherNum( num );
	}

	/** 打开分享 */
	public void openShare()
	{
		// Without network a toast shows; otherwise the panel is built if needed and opened with
		// all options, while openShareOnlyGroup passes true for groups only.
		if (NetworkState.NONE == NetWorkUtils.getNetworkState(mContext)) {
			ToastUtil.ToastMessage(mContext, R.string.no_net);
		}else {
			boolean isPortrait = getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT;
			if(sharePanle==null){
				sharePanle = new SharePanle( this, isPortrait );
			}
			sharePanle.init();
			sharePanle.showSharePanel(false);
		}
		
	}
	/** 打开分享，只显示分享到群组的选项 */
	public void openShareOnlyGroup(){
		if (NetworkState.NONE == NetWorkUtils.getNetworkState(mContext)) {
			ToastUtil.ToastMessage(mContext, R.string.no_net);
		}else {
			boolean isPortrait = getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT;
			if(sharePanle==null){
				sharePanle = new SharePanle( this, isPortrait );
			}
			sharePanle.init();
			sharePanle.showSharePanel(true);
		}
		
	}
	/** 切换前后摄像头 */
	public void switchCamer(  )
	{
		boolean  has = surfaceViewPanel.switchCamer();
		// A failed camera switch shows a toast.
		if (!has) {
			ToastUtil.ToastMessage(mContext, R.string.switch_camera_unsuccess);
		}
	}

	public void shotScreen( boolean isCallBack )
	{
		if (NetworkState.NONE == NetWorkUtils.getNetworkState(mContext)) {
			ToastUtil.ToastMessage(mContext, R.string.no_net);
		}else {
			surfaceViewPanel.shotScreen( isCallBack );
		}
		
	}

	/** 前往查看自未上传完的直播 */
	public void gotoReviewLive()
	{
		// Cancels the pending update, opens the review screen with play URL, resource id,
		// custom-title flag, duration and direction, and closes this one.
		stopLivePanel.clearDelayUpdateUploadInfoAndEndClickAction();
		LiveBiz.getIns().goToLiveActivity( mContext, playUrl, mRid,
				!isDefaultTitle, duration ,ifPortrait?1:0);
		finish();
		
	}

	/** 关闭手电筒 */
	public boolean closeFlashLight()
	{
		return surfaceViewPanel.closeFlashLight();
	}

	/** 关闭声音录制 */
	public boolean closeVoice()
	{
		return surfaceViewPanel.closeVoice();
	}
	

	@Override
	public void shareToPlatform(final int platform) {
		// A fresh screenshot comes first; the share data then uses all joined groups and the
		// stored screenshot link.
		surfaceViewPanel.shotScreenAndShare( new Callback()
		{
			@Override
			public void onCallback( Object pValue )
			{
				List<Group> groups = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
				ShareData shareData = LiveBiz.getIns().getShareData(playUrl, mRid, title, groups, screenshotLink);
				LiveBiz.getIns().doShotScreenShare(shareData, platform, pValue, PerformerLiveActivity.this, sharePanle.alvotroShareRootView, mHandler);
			
			}
		} );
		
	}

	

	@Override
	public void shareToGroup(List<Long> groupList) {
		// A null or empty list sends nothing.
		if (groupList!=null&&!groupList.isEmpty()) {
			top.ShareToAlvotro( playUrl, groupList );
		}
		
		
	}
	/**
	 * On each connectivity change the state is recorded; when connected with a resource, after 1.5
	 * seconds a reconnect toast shows and the channel reopens.
	 */
	private BroadcastReceiver  mReceiver= new BroadcastReceiver()
	  {
		  
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if ( intent.getAction().equals( ConnectivityManager.CONNECTIVITY_ACTION ) )
            {
				final NetworkState isNetworkOn = NetWorkUtils.getNetworkState( PerformerLiveActivity.this );
                if ( isNetworkOn == NetworkState.NONE )
                {
                	nowNet = isNetworkOn;
                } else
                {
                	nowNet = isNetworkOn;
                	if (0!=mRid) {
                		mHandler.postDelayed(new Runnable(){

							@Override
							public void run()
							{
								ToastUtil.ToastMessage(mContext, R.string.net_reconnect);
								reOpenNotification();
							}}, 1500);
					}
                }
            }
		}};

		public boolean hasOpendStopLiveDialog(){
			// False when the stop panel was never created.
			return stopLivePanel==null?false:stopLivePanel.hasShowedDialog();
		}
		public void openStopLiveDialog()
		{
			if (stopLivePanel==null) {
				stopLivePanel = new StopLivePanel( this);
			}
			stopLivePanel.showDialog();
		}
		public void closeStopLiveDialog(){
			if (stopLivePanel!=null) {
				stopLivePanel.dismissDialog();
			}
		}
		/**
		 * 直播软件在后台，直播关闭
		 * 
		 */
		public void appBackgroundLiveStop()
		{
			// Acts only after the live panel exists: hides it, shows the review page with the
			// counts and false, and stops recording. The live panel stays set, so a later onPause
			// repeats these steps.
			if ( onPerformerLivePanel != null )
			{
				onPerformerLivePanel.dismiss();
				if ( stopLivePanel == null )
				{
					stopLivePanel = new StopLivePanel( this );
					stopLivePanel.init();
				}
				if ( stopLivePanel != null )
				{
					stopLivePanel.showReviewPage( watcherNUm, likesNum,
							false,isNoNetLive);
				}
				if ( surfaceViewPanel != null )
				{
					surfaceViewPanel.stopLiveRecord();
				}
			}
		}

		/**
		 * 前台直播结束，直播关闭
		 */
		public void stopLiveFromDialog()
		{
			// During a live, recording stops, the live panel is dropped and the review page shows
			// with true; stopLivePanel must exist, as after openStopLiveDialog. Before a live,
			// recording stops and the activity finishes.
			if ( onPerformerLivePanel != null )
			{
				if ( surfaceViewPanel != null )
				{
					surfaceViewPanel.stopLiveRecord();
				}
				onPerformerLivePanel.dismiss();
				onPerformerLivePanel = null;
				stopLivePanel.showReviewPage( watcherNUm, likesNum,
						true,isNoNetLive);
			}
			else
			{
				if ( surfaceViewPanel != null )
				{
					surfaceViewPanel.stopLiveRecord();
				}
				finish();
			}
		}

		/**
		 * A back press that only closes the share panel leaves the interaction running. Otherwise
		 * any interaction is ended first, then the surface panel handles back.
		 */
		@Override
		public void onBackPressed() {
			if (!checkNeedDoBackPress()) {
				stopInteractionTask();
				surfaceViewPanel.onBackPressed();
			}
			
		}



		public boolean checkNeedDoBackPress()
		{
			boolean should = false;
			try
			{
				// A visible share panel is hidden and the press counts as handled; any exception
				// counts as not handled.
				if ( sharePanle != null && sharePanle.rootPanel != null
						&& sharePanle.rootPanel.getVisibility() == View.VISIBLE )
				{
					sharePanle.shareStub.setVisibility( View.GONE );
					should = true;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return should;
		}

		public void sendStopLiveMessage( long liveSize )
		{
				if (needSendStopMessage) {
					// Cleared before sending so onDestroy or close does not send a second report.
					needSendStopMessage = false;
					top.LiveEndInfo stopliveinfo = new top.LiveEndInfo();
					stopliveinfo.url = playUrl;
					stopliveinfo.duration = duration;
					stopliveinfo.liveSize = liveSize;
					stopliveinfo.liveId = liveId ;
					stopliveinfo.userId = userId ;
					stopliveinfo.direction = ifPortrait ?1:0 ;
					RefreshLiveStopProgressCallback stopCallback = null;
					// Progress callbacks are attached when a resource exists; finish updates the
					// stop panel, and is ignored if none exists.
					if (0!=mRid) {
						stopCallback = new RefreshLiveStopProgressCallback(){

							@Override
							public void refresh( String liveurl2, long total_size,
									long uploaded_size, long rid )
							{
								
							}

							@Override
							public void finish( String liveurl2, long rid )
							{
								if (stopLivePanel == null)
								{
									return;
								}
								if ( liveurl2.equals( liveurl2 ) )
								{
									stopLivePanel.updateUploadInfoAndEndClickAction();
								}
							
							}};
					}
					LiveBiz.getIns().stopLive( stopliveinfo ,stopCallback);
					// Leaves the resource without sending a leave message.
					LiveBiz.getIns().leaveLiveNoSendMessage(false,mRid,NJSWrapper.getSingleton().getSession().getUid(),null);
				}
				
				
		}


		public void openUpdateSpeed(boolean should){
			if (should) {
				 // The first label uses the old duration; then duration and startTime reset and
				 // the counter runs at once, e.g. an old 65,000 shows once, then timing restarts
				 // from zero.
				 String timeString = LiveBiz.getIns().showTimeCount(duration);
				 int speed = surfaceViewPanel.mUploadSpeed /1024;
				 String speedstring = "上传："+speed+"kB/秒";
				 duration = 1;
				 	onPerformerLivePanel.updateSpeedAndTime(speedstring,timeString);
					startTime = System.currentTimeMillis();
					
					mHandler.post(playTimeCounter);
			}else {
				mHandler.removeCallbacks(playTimeCounter);
			}
			
		}

		public void getTagsFromNet() {
			// The result is posted back; a label is added when the panel accepts the first page of
			// tags.
			loading.setVisibility(View.VISIBLE);
			LiveBiz.getIns().getNextPageTags(mHandler, 1, new com.alvotro.util.Callback(){

				@Override
				public void onCallback( final Object pValue )
				{
					mHandler.post(new Runnable(){

						@Override
						public void run()
						{
							loading.setVisibility(View.GONE);
							if (pValue!=null&&performerLiveStartPanel.addNextPageTags(1, (NextPags)pValue)) {
								performerLiveStartPanel.addLabel();
							}
						}});
					
				}});
		}
		@Override
		public void onConfigurationChanged( Configuration newConfig )
		{
			performerLiveStartPanel.closeKeboard();
			// Inflates the layout for the requested orientation and rebuilds with init false so
			// the audience picker does not reopen, then enables the open button after one second.
			if (getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT)
			{
				setContentView(R.layout.performerlive_portrait);
			}
			else
			{
				setContentView(R.layout.performerlive_landscape);
			}
			initUi( false );
			postToOpenLiveCanClick();
			UiUtils.keepScreenOn( this, true );
			super.onConfigurationChanged( newConfig );
		}
		public void setTags(String newtags){
			tags = newtags;
		}
		public void reOpenNotification() {
				// Reopens the channel when the session is logged in; otherwise retries every 1.5
				// seconds until it is.
				if (NJSWrapper.getSingleton().getSession().getNetLogin()) {
					NJSWrapper.getSingleton().getController().closeResourceNotification();
					openNotification();
					
				}
			else
			{
	
				mHandler.postDelayed(new Runnable(){
	
					@Override
					public void run()
					{
						reOpenNotification();
					}}, 1500);
			}
		}
		@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent data )
		{
			super.onActivityResult(requestCode, resultCode, data);
			// Forwards the result to ShareUtils so share flows started here receive it.
			ShareUtils.getInstance(this).onActivityResult(requestCode, resultCode, data);
		}
}
