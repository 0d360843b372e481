/*
 * Runs the app's main screen: a pager of tab pages under a bottom row of four tab icons, where the
 * third icon and page open a live perform screen instead of a page. onCreate checks for a stored
 * user and builds either two pages or four from that. It then starts the messaging client,
 * registers a broadcast receiver and event listeners, and starts syncing once, either when the Me
 * page reports it has loaded or after three seconds, with mIsStartSync guarding the second call. A
 * login arriving by intent or broadcast rebuilds the shared page list in place and notifies the
 * adapter. Invitation codes come from an intent extra or the clipboard and are used through a
 * two-request chain, or held back while the session is still connecting.
 */
package com.alvotro.ui.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.av.upload.UploadService;
import com.alvotro.av.utils.Config;
import com.alvotro.bussinessmodels.ActivityBiz;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.ctl.EventsController;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.base.BaseFragmentActivity;
import com.alvotro.ui.adapter.MainViewPagerAdapter;
import com.alvotro.ui.fragment.CloudWebViewFragment;
import com.alvotro.ui.fragment.DiscoverFragment;
import com.alvotro.ui.fragment.GroupListFragment;
import com.alvotro.ui.fragment.MeFragment;
import com.alvotro.ui.view.UnScrollViewPager;
import com.alvotro.util.BroadcastKey;
import com.alvotro.util.CommonTools;
import com.alvotro.util.JsCallbackUtils;
import com.alvotro.util.LogUtils;
import com.alvotro.util.NewMessageNotification;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.update.AppUpdater;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.StringUtil;
import com.alvotro.vcloud.utils.UiUtils;
import com.alvotro.vcloud.vmsg.IMClient;
import com.alvotro.vcloud.vmsg.bean.CryptData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {
	public static final String TAG = "MainActivity";
	/**
	 * Found in initView; every setCurrentItem call here passes false, so page changes jump without
	 * animation.
	 */
	UnScrollViewPager viewPager;
	/**
	 * The adapter is built from this list, and the page set changes by clearing and refilling it
	 * and then calling notifyDataSetChanged.
	 */
	private List<Fragment> fragments;
	private MainViewPagerAdapter viewPagerAdapter;
	private AppUpdater mAppUpdater;
	/**
	 * tabIcons, imageRids and imageSelectedRids are parallel lists in the same order (home,
	 * discover, live, me), and setCurrentTab depends on that order matching the page indexes.
	 */
	private List<ImageView> tabIcons;
	private List<Integer> imageRids;
	private List<Integer> imageSelectedRids;
	private ImageView tabIconHome, tabIconDiscover, tabIconLive, tabIconMe;
	private GroupListFragment mGroupListFragment;
	DiscoverFragment mDiscoverFragment;
	MeFragment mMeFragment;
	private LinearLayout mainItemLayout;
	TextView mRemindView;
	/**
	 * Last position reported by onPageSelected, excluding index 2, which opens the perform screen
	 * instead.
	 */
	int mPosition = 0;
	/**
	 * Set true by onResume when there is no network connection; the next
	 * "alvotro_network_sync_finish" broadcast refreshes the Me page only while this is true.
	 */
	public static boolean mIsNeedReloadMeView = false;

	// default userInfo exists
	boolean userInfoExists = true;
	/**
	 * Code found by checkInvition and kept so the "has_invition_no_connection_task" broadcast can
	 * use it later; emptied after the use request replies.
	 */
	String invitionCode = "";
	Handler mHandler = new Handler();
	Context mContext;
	/**
	 * Makes controllerStartSyncing run once between the Me page load callback and the three-second
	 * timer; the logout broadcast resets it.
	 */
	boolean mIsStartSync = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("oncreate : ", "   start");
		LogUtils.time("MainActivity:",1);
		mContext = this;
		setContentView(R.layout.activity_main);
		// Runs on its own thread so copying shaders into the alvotro folder on external storage
		// does not block onCreate; it is started only after the saved-state check.
		Thread fileCopy = new Thread() {
			public void run() {

				String appSdDir = Environment.getExternalStorageDirectory().toString() 
						+ "/alvotro";
				Config.copyShaders2SD(MainActivity.this, appSdDir);
			}
		};
		// getSaveInstanceState only logs, so nothing is restored from the bundle.
		if (savedInstanceState != null) {
			getSaveInstanceState(savedInstanceState);
		}
		fileCopy.start();
		MLog.pfd("startTime");
		CommonTools.readJsonFile("/alvotro/app_config.json");
		MLog.pfd("startTime");
		// Stored on top before the messaging client starts, because startService here and later
		// setRegData both read top.imei.
		top.imei = UiUtils.getPhoneImei(this);
		// This flag decides the page set, what the tab icons do, and whether the messaging client,
		// session and Me page sync start.
		userInfoExists = checkUserInfo();

		if (userInfoExists) {
			// Any exception from starting the service is swallowed so the rest of startup still
			// runs.
			try {
				IMClient.getInstance().startService(NJSWrapper.getSingleton().getSession().getUid(), null, top.imei, null);
			} catch (Exception e) {
			}
		}
		handleAppSwitch();
		// initView must run before the pager and bottom bar are used below, and initFragments must
		// run before the adapter is built from fragments.
		initView();
		initFragments();
		viewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragments);

		// With at most four pages and three kept on each side, no page is destroyed when switching
		// tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Index 2 fills top.tempLiveInfo with the current user as creator (gid -2, empty
				// group id and name lists) and opens the perform screen with 0L; the tab highlight
				// and mPosition stay unchanged.
				if (position == 2) {
					JSONObject creator = new JSONObject();
					creator.put("uid", NJSWrapper.getSingleton().getSession().getUser().getUid());
					creator.put("avatar", NJSWrapper.getSingleton().getSession().getUser().getAvatar());
					creator.put("nickname", NJSWrapper.getSingleton().getSession().getUser().getNickname());
					creator.put("gid", -2);
					top.tempLiveInfo.creator = creator;
					top.tempLiveInfo.gids = new ArrayList<>();
					top.tempLiveInfo.groupNames = new ArrayList<>();
					ActivityBiz.goToPerformActivity(mContext, 0L);
				} else {
					setCurrentTab(position);
					mPosition = position;
					// Selecting page 3 asks the Me page script to update its counts; posting to
					// the webview runs loadUrl on its own thread.
					if(position==3&&mMeFragment!=null&&mMeFragment.webview!=null){
						if(mMeFragment.webview!=null){
							mMeFragment.webview.post(() -> {
								mMeFragment.webview.loadUrl("javascript:updateMyPageCount()");
							});
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// textSizeScal below, above or equal to 1.0 gives tag 0, 2 or 1, so the bottom bar is 50,
		// 58 or 54 dp tall; for example, 1.15 gives tag 2 and 58 dp.
		if (AlvotroApplication.textSizeScal < 1.0f) {
			changeMainViewSize(0);
		} else if (AlvotroApplication.textSizeScal > 1.0f) {
			changeMainViewSize(2);
		} else {
			changeMainViewSize(1);
		}

		// Without a stored user only pages 0 and 1 exist, so discover (1) is shown first and no
		// remind check is made.
		if (!userInfoExists) {
			setCurrentTab(1);
			viewPager.setCurrentItem(1, false);
		} else {
			if (NJSWrapper.getSingleton().getSession() != null
					&& NJSWrapper.getSingleton().getRemindController().isShouldRemind()) {
				mRemindView.setVisibility(View.VISIBLE);
			} else {
				mRemindView.setVisibility(View.GONE);
			}
		}

		// The updater receives a new RelativeLayout that is never attached to this screen.
		mAppUpdater = new AppUpdater(new RelativeLayout(this), this);
		mAppUpdater.checkUpdate();

		// Each action added here has a branch in mLiveFinishOrNewMsgBroadcast, so a new action
		// needs both an entry here and a branch there.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("live_finish_normal");
		intentFilter.addAction("main_remind_state");
		intentFilter.addAction("main_new_message_state");
		intentFilter.addAction("live_finish_by_outside");
		intentFilter.addAction("login_from_webview");
		intentFilter.addAction("app_textsize_change");
		intentFilter.addAction("has_invition_no_connection_task");
		intentFilter.addAction("refresh_main_discover_view");
		intentFilter.addAction("alvotro_network_sync_finish");
		intentFilter.addAction("logout_from_webView");
		BroadcastKey.registerReceiver(this, mLiveFinishOrNewMsgBroadcast, intentFilter);

		UploadService mUploadService = UploadService.getInstance();
		// The upload callback kept on top is registered globally, not tied to this activity.
		mUploadService.RegistGlobalCallback(top.mIUploadCallBack);

		registerShowNotifyView();
		// Every cold start with a stored user (launcher, link, notification) opens its session here, once.
		if (userInfoExists && NJSWrapper.getSingleton().getSession().getState() == State.INIT) {
			NJSWrapper.getSingleton().openSession();
		}
		// Reads the launch intent's invitation extra or, failing that, the clipboard; notification
		// launches are then routed by dealNotifyMessage.
		checkInvition(getIntent());
		if (getIntent().getBooleanExtra("notify", false)) {
			dealNotifyMessage(getIntent());
		}
		// Registered only with a stored user, because initFragments creates mMeFragment only in
		// that case.
		if (userInfoExists) mMeFragment.setLoadFinish(new JavascriptInterfaceObject.ViewLoadFinish() {
			@Override
			public void loadFinish() {
				if (!mIsStartSync) {
					NJSWrapper.getSingleton().controllerStartSyncing(new Callback() {

						@Override
						public void call(Object err, Message data) {
							top.netRequestProcessor.startSending();
						}
					});

					mIsStartSync = true;
				}

			}
		});

		// Fallback start: if the Me page has not reported loading within 3000 ms, syncing starts
		// here instead, and the flag stops the load callback from starting it again.
		mHandler.postDelayed(() -> {
			if (!mIsStartSync) {
				NJSWrapper.getSingleton().controllerStartSyncing(new Callback() {

					@Override
					public void call(Object err, Message data) {
						top.netRequestProcessor.startSending();
					}
				});

				mIsStartSync = true;
			}

		}, 3000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A JS refresh left pending on top is delivered to the Me webview once, then cleared so it
		// is not sent again on the next resume.
		if (top.mIsRefreshJsUi && null != mMeFragment && null != mMeFragment.webview) {
			JsCallbackUtils.jsCallBack(mMeFragment.webview, top.mRefreshJsUiDate);
			top.mIsRefreshJsUi = false;
			top.mRefreshJsUiDate = "";
		}

		// Resets the new-message counter and cancels the notification tagged "NewMessage" with id
		// 0 whenever this screen comes to the front.
		NewMessageNotification.num = 0;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 5) {
			nm.cancel("NewMessage", 0);
		} else {
			nm.cancel("NewMessage".hashCode());
		}
		// An offline resume marks the Me page for reload on the next sync-finish broadcast.
		if (!NetWorkUtils.isNetWorkConnection(MainActivity.this)) {
			mIsNeedReloadMeView = true;
		}
	}

	/**
	 * Assigns the application-wide foreground/background listener, replacing whatever listener was
	 * set before.
	 */
	private void handleAppSwitch() {
		AlvotroApplication.getInstance().mAppLis = new AlvotroApplication.ApplicationSwitch() {

			@Override
			public void onAppForeground() {
				if (IMClient.getInstance().getService() != null) {
					IMClient.getInstance().getService().notifyForeGroudChg(true);
				}
				// Each return to the foreground may probe the connection; see
				// checkSocketIsNeedConnect for when.
				checkSocketIsNeedConnect();
			}

			@Override
			public void onAppBackground() {
				// Away, the device registers for push; pushes come encrypted with the key and iv of this login's session.
				if (IMClient.getInstance().getService() != null) {
					// The registration data sent before switching to background uses the user's
					// uid, the session_key from getA(), the user's iv and the stored IMEI.
					User user = NJSWrapper.getSingleton().getUser();
					CryptData cd = new CryptData();
					cd.setSessionKey(user.getA().getString("session_key"));
					cd.setIv(user.getIv());
					IMClient.getInstance().getService().setRegData(user.getUid(), null, top.imei, cd);
					IMClient.getInstance().getService().notifyForeGroudChg(false);
				}
			}
		};
	}

	/**
	 * The probe and its timeout runnable share these flags: isRequest blocks a second probe while
	 * one is pending, and requestSocketHaveReply tells the timeout whether a reply came.
	 */
	boolean requestSocketHaveReply = false;
	boolean isRequest = false;

	/**
	 * A probe is sent only when none is pending, the last socket reply is more than 180000 ms old,
	 * and sync has completed. For example, with the last reply 200 s ago, "get_group_info" for gid
	 * 1 is sent and a 5000 ms timeout is posted; a reply cancels the timeout, otherwise the
	 * runnable restarts the session.
	 */
	private void checkSocketIsNeedConnect() {
		if (!isRequest && System.currentTimeMillis() - top.mSocketLastReplyTime > 180000
				&& NJSWrapper.getSingleton().syncCompleted()) {
			mHandler.postDelayed(runnable, 5000);
			requestSocketHaveReply = false;
			isRequest = true;
			JSONObject body = new JSONObject();
			body.put("gid", 1);
			NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {

				@Override
				public void call(Object error, Message data) {
					requestSocketHaveReply = true;
					isRequest = false;
					mHandler.removeCallbacks(runnable);
					closeRequest();
				}
			}).send("get_group_info", body);

		}
	}

	// Reopens the session when the probe request got no reply in time
	Runnable runnable = () -> {
		// Cleared first, so the next foreground can probe again even after a timeout.
		isRequest = false;
		if (!requestSocketHaveReply) {
			NJSWrapper.getSingleton().getSession().close();

			NJSWrapper.getSingleton().openSession();
		}
	};

	/**
	 * True as soon as the user info store returns any first row; the row's contents are not
	 * checked.
	 */
	private boolean checkUserInfo() {
		UserInfoDao userInfoDao = new UserInfoDao();
		UserInfo userInfo = userInfoDao.findFirst();

		if (userInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Change main view Size 改变主界面大小
	 * 
	 * @param tag
	 */
	final void changeMainViewSize(int tag) {
		// Accepted tags are 0, 1 and 2, giving 50, 54 and 58 dp; the text-size broadcast sends 1
		// by default.
		RelativeLayout.LayoutParams mainItemLayoutParams = null;
		if (tag == 1) {
			mainItemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					StringUtils.dpTopx(this, 54));
		} else if (tag == 0) {
			mainItemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					StringUtils.dpTopx(this, 50));
		} else if (tag == 2) {
			mainItemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					StringUtils.dpTopx(this, 58));
		}
		// MATCH_PARENT and RelativeLayout.TRUE are both -1, so this turns the bottom-alignment
		// rule on.
		mainItemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainItemLayout.setLayoutParams(mainItemLayoutParams);
	}

	/**
	 * Logged out there are two pages (home, discover). Logged in there are four, with a blank
	 * Fragment at index 2, because selecting that index opens the perform screen rather than
	 * showing the page.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>(4);
		if (!userInfoExists) {
			mGroupListFragment = new GroupListFragment();
			fragments.add(mGroupListFragment);
			mDiscoverFragment = new DiscoverFragment();
			fragments.add(mDiscoverFragment);
		} else {
			mGroupListFragment = new GroupListFragment();
			fragments.add(mGroupListFragment);
			mDiscoverFragment = new DiscoverFragment();
			fragments.add(mDiscoverFragment);

			fragments.add(new Fragment());
			mMeFragment = new MeFragment();
			fragments.add(mMeFragment);
		}
	}

	private void initView() {
		// Icon order below matches page index, so icon i opens page i.
		viewPager = findViewById(R.id.main_viewPager);
		tabIconHome = findViewById(R.id.main_home);
		tabIconDiscover = findViewById(R.id.main_discover);
		tabIconLive = findViewById(R.id.main_start_live);
		tabIconMe = findViewById(R.id.main_me);

		mainItemLayout = findViewById(R.id.main_icon_layout);

		mRemindView = findViewById(R.id.main_remind_view);

		tabIcons = new ArrayList<ImageView>(4);
		tabIcons.add(tabIconHome);
		tabIcons.add(tabIconDiscover);
		tabIcons.add(tabIconLive);
		tabIcons.add(tabIconMe);

		imageRids = new ArrayList<Integer>(4);
		imageRids.add(R.drawable.main_home);
		imageRids.add(R.drawable.main_discover);
		imageRids.add(R.drawable.main_start_live);
		imageRids.add(R.drawable.main_me);

		imageSelectedRids = new ArrayList<Integer>(4);
		imageSelectedRids.add(R.drawable.main_home_selected);
		imageSelectedRids.add(R.drawable.main_discover_selected);
		imageSelectedRids.add(R.drawable.main_start_live_selected);
		imageSelectedRids.add(R.drawable.main_me_selected);

		// Each listener keeps its own index, so one class serves all four icons.
		for (int i = 0; i < tabIcons.size(); i++) {
			tabIcons.get(i).setOnClickListener(new MyClickListener(i));
		}
	}

	class MyClickListener implements View.OnClickListener {
		private int index = 0;

		public MyClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			// Logged out, only tabs 0 and 1 work; other tabs open login with tabIndexClicked,
			// which onNewIntent reads back after a successful login.
			if (!userInfoExists && index != 0 && index != 1) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("tabIndexClicked", index);
				startActivity(intent);
			} else {
				if (index == 2) {
					JSONObject creator = new JSONObject();
					creator.put("uid", NJSWrapper.getSingleton().getSession().getUser().getUid());
					creator.put("avatar", NJSWrapper.getSingleton().getSession().getUser().getAvatar());
					creator.put("nickname", NJSWrapper.getSingleton().getSession().getUser().getNickname());
					creator.put("gid", -2);
					top.tempLiveInfo.creator = creator;
					top.tempLiveInfo.gids = new ArrayList<>();
					top.tempLiveInfo.groupNames = new ArrayList<>();
					ActivityBiz.goToPerformActivity(mContext, 0L);
				} else {
					// The highlight is set here as well, because ViewPager does not call
					// onPageSelected when the target is already the current page.
					setCurrentTab(index);
					viewPager.setCurrentItem(index, false);
				}
			}

		}

	}

	/**
	 * Highlights the tab icon at the given position.
	 * 
	 * @param index
	 *            位置
	 */
	final void setCurrentTab(final int index) {
		// Exactly one icon gets the selected image and background; an index outside 0..3 leaves
		// every icon unselected.
		ImageView tabIcon;
		for (int i = 0; i < tabIcons.size(); i++) {
			tabIcon = tabIcons.get(i);
			if (i == index) {
				tabIcon.setImageResource(imageSelectedRids.get(i));
				tabIcon.setBackgroundResource(R.color.tab_background_selected);
			} else {
				tabIcon.setImageResource(imageRids.get(i));
				tabIcon.setBackgroundResource(R.color.tab_background);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// Handled in this order: login rebuild, register rebuild, notification routing, then the
		// invitation check, which runs for every new intent.
		boolean login = intent.getBooleanExtra("login", false);
		boolean register = intent.getBooleanExtra("register", false);
		boolean notify = intent.getBooleanExtra("notify", false);
		if (login) {
			userInfoExists = true;
			int index = intent.getIntExtra("tabIndexClicked", 0);
			loginReloadFragment(index);
			// After login into tab 2, tempLiveInfo is filled the same way the live tab fills it,
			// but the perform screen is not started here.
			if (index == 2) {
				JSONObject creator = new JSONObject();
				creator.put("uid", NJSWrapper.getSingleton().getSession().getUser().getUid());
				creator.put("avatar", NJSWrapper.getSingleton().getSession().getUser().getAvatar());
				creator.put("nickname", NJSWrapper.getSingleton().getSession().getUser().getNickname());
				creator.put("gid", -2);
				top.tempLiveInfo.creator = creator;
				top.tempLiveInfo.gids = new ArrayList<>();
				top.tempLiveInfo.groupNames = new ArrayList<>();
			}
		}
		if (register) {
			registerReloadFragment();
		}
		if (notify) {
			dealNotifyMessage(intent);
		}

		checkInvition(intent);
	}

	/**
	 * Unlike the login rebuild, this also clears the controller's groups, uses a
	 * CloudWebViewFragment at index 2, always returns to tab 0, and starts no sync or messaging.
	 */
	public void registerReloadFragment() {
		userInfoExists = true;
		fragments.clear();
		NJSWrapper.getSingleton().getController().clearGroups();
		mGroupListFragment = new GroupListFragment();
		fragments.add(mGroupListFragment);
		mDiscoverFragment = new DiscoverFragment();
		fragments.add(mDiscoverFragment);
		fragments.add(new CloudWebViewFragment());
		mMeFragment = new MeFragment();
		fragments.add(mMeFragment);
		viewPagerAdapter.notifyDataSetChanged();
		setCurrentTab(0);
		viewPager.setCurrentItem(0, false);
	}

	/**
	 * Rebuilds the four pages and moves to the given tab, then starts syncing, clears the login
	 * listener, starts the messaging client and sets the remind dot. Any exception is printed and
	 * swallowed, so a failure partway leaves the earlier steps done.
	 */
	public void loginReloadFragment(int index) {
		try {
			// A fresh home for the session that just logged in, whatever the pages before it (logged out, refused, another user).
			mGroupListFragment = new GroupListFragment();
			mDiscoverFragment = new DiscoverFragment();
			fragments.clear();
			fragments.add(mGroupListFragment);
			fragments.add(mDiscoverFragment);
			fragments.add(new Fragment());
			mMeFragment = new MeFragment();
			fragments.add(mMeFragment);
			viewPagerAdapter.notifyDataSetChanged();
			setCurrentTab(index);
			viewPager.setCurrentItem(index, false);
			NJSWrapper.getSingleton().controllerStartSyncing(new Callback() {

				@Override
				public void call(Object err, Message data) {
					top.netRequestProcessor.startSending();
				}
			});
			NJSWrapper.getSingleton().setLoginListener(null);
			IMClient.getInstance().startService(NJSWrapper.getSingleton().getSession().getUid(), null, top.imei, null);
			if (NJSWrapper.getSingleton().getRemindController().isShouldRemind()) {
				mRemindView.setVisibility(View.VISIBLE);
			} else {
				mRemindView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task to the background instead of finishing, so this activity, its
		// receiver and the messaging client stay alive.
		moveTaskToBack(true);
	}

	/** 广播监听直播结束 */
	BroadcastReceiver mLiveFinishOrNewMsgBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context content, Intent intent) {
			// Dispatches on the action string; the two live-finish actions have empty branches and
			// do nothing.
			String msgType = intent.getAction();
			if (msgType.equals("live_finish_normal")) {
			} else if (msgType.equals("main_remind_state")) {
				boolean remindState = intent.getBooleanExtra("state", false);
				if (remindState) {
					mRemindView.setVisibility(View.VISIBLE);
				} else {
					mRemindView.setVisibility(View.GONE);
				}
			} else if (msgType.equals("main_new_message_state")) {
				int typeInt = intent.getIntExtra("typeInt", 0);
				// Only types 1 and 2 are passed to the page script; any other value, including the
				// default 0, is ignored.
				if (typeInt == 1 || typeInt == 2) {
					if(mMeFragment!=null&&mMeFragment.webview!=null){
						final int type = typeInt;
						mMeFragment.webview.post(() -> {
							mMeFragment.webview.loadUrl("javascript:updateMyPageCount(" + type + ")");
						});
					}
				}

			} else if (msgType.equals("live_finish_by_outside")) {
			} else if (msgType.equals("login_from_webview")) {
				userInfoExists = true;
				// A login from a web page rebuilds the pages at whatever tab is showing now.
				int index = viewPager.getCurrentItem();
				loginReloadFragment(index);
				if (index == 2) {
					JSONObject creator = new JSONObject();
					creator.put("uid", NJSWrapper.getSingleton().getSession().getUser().getUid());
					creator.put("avatar", NJSWrapper.getSingleton().getSession().getUser().getAvatar());
					creator.put("nickname", NJSWrapper.getSingleton().getSession().getUser().getNickname());
					creator.put("gid", -2);
					top.tempLiveInfo.creator = creator;
					top.tempLiveInfo.gids = new ArrayList<>();
					top.tempLiveInfo.groupNames = new ArrayList<>();
				}
				// This local only decides whether to call checkInvition, which reads the same
				// extra itself and stores it in the field.
				String invitionCode = intent.getStringExtra("invitionCode");
				if (!StringUtil.isNullOrEmpty(invitionCode)) {
					checkInvition(intent);
				}
			} else if (msgType.equals("app_textsize_change")) {
				// The int extra is used directly as the size tag, defaulting to 1 (54 dp).
				int textsizeScal = intent.getIntExtra("textsizeScal", 1);
				changeMainViewSize(textsizeScal);
			}
			else if(msgType.equals("has_invition_no_connection_task")){
				// Resumes an invitation deferred by checkInvition while the session was
				// connecting, using the code kept in the field, and always asks for the clipboard
				// to be cleared.
				if(top.hasInvitionOnConnectTask){
					doUseInvition(invitionCode, true);
				}
			}
			else if(msgType.equals("refresh_main_discover_view")){
				if(mDiscoverFragment!=null){
					mDiscoverFragment.refresh();
				}
			}else if(msgType.equals("alvotro_network_sync_finish")){
				// Refreshes the Me page only when an earlier offline resume flagged it.
				if(mIsNeedReloadMeView){
					if(mMeFragment!=null){
						mMeFragment.refresh();
					}
				}
			}else if(msgType.equals("logout_from_webView")){
				// Logout stops the messaging client, hides the remind dot and clears mIsStartSync,
				// so a later load callback can start syncing again.
				IMClient.getInstance().stopService();
				if(mRemindView.getVisibility() == View.VISIBLE){
					mRemindView.setVisibility(View.GONE);
				}
				mIsStartSync = false;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate and stops the messaging client.
		unregisterReceiver(mLiveFinishOrNewMsgBroadcast);
		IMClient.getInstance().stopService();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		setSaveInstanceState(savedInstanceState);
	}

	/**
	 * Only logs; nothing is written to the bundle.
	 */
	public void setSaveInstanceState(Bundle savedInstanceState) {
		LogUtils.i("do setSavedInstanceState: ", "   start");
	}

	public void getSaveInstanceState(Bundle savedInstanceState) {
		LogUtils.i("do getSavedInstanceState: ", "   start");
	}

	private void registerShowNotifyView() {
		// Subscribes four event names on the shared EventsController. Each one shows the remind
		// dot and calls mobileShowReminds with the literal string written in its own call.
		EventsController.getInstance().on("system_msg", new Callback() {

			@Override
			public void call(Object err, Message data) {
				// mHandler was created with the activity, so post runs the view change on the
				// activity's thread whatever thread the event arrives on.
				mHandler.post(() -> {
					mRemindView.setVisibility(View.VISIBLE);
					if(mMeFragment!=null&&mMeFragment.webview!=null){
						mMeFragment.webview.post(() -> {
							mMeFragment.webview.loadUrl("javascript:mobileShowReminds(\"system_msg\")");
						});
					}
				});
			}
		});
		EventsController.getInstance().on("group_msg", new Callback() {

			@Override
			public void call(Object err, Message data) {
				mHandler.post(() -> {
					mRemindView.setVisibility(View.VISIBLE);
					if(mMeFragment!=null&&mMeFragment.webview!=null){
						mMeFragment.webview.post(() -> {
							mMeFragment.webview.loadUrl("javascript:mobileShowReminds(\"system_msg\")");
						});
					}
				});
			}
		});
		EventsController.getInstance().on("comment_msg", new Callback() {

			@Override
			public void call(Object err, Message data) {
				mHandler.post(() -> {
					mRemindView.setVisibility(View.VISIBLE);
					if(mMeFragment!=null&&mMeFragment.webview!=null){
						mMeFragment.webview.post(() -> {
							mMeFragment.webview.loadUrl("javascript:mobileShowReminds(\"comment_msg\")");
						});
					}
				});
			}
		});
		EventsController.getInstance().on("new_friend_msg", new Callback() {

			@Override
			public void call(Object err, Message data) {
				mHandler.post(() -> {
					mRemindView.setVisibility(View.VISIBLE);
					if(mMeFragment!=null&&mMeFragment.webview!=null){
						mMeFragment.webview.post(() -> {
							mMeFragment.webview.loadUrl("javascript:mobileShowReminds(\"new_friend_msg\")");
						});
					}
				});
			}
		});
	}
	
	/**
	 * Sends two chained requests: it fetches the code's info and, only if that returns code 200
	 * with no error, uses the code with argument 1. A successful use parses UserInvition and opens
	 * the target team; a failed use goes to the failure handler. After the use reply the clipboard
	 * is cleared if asked and stored codes are deleted. A null or empty code does nothing.
	 */
	public void doUseInvition(final String code, final boolean clearClipboard){
		LogUtils.e("gotoTargetTeam", "doUseInvition");
		if (!StringUtil.isNullOrEmpty(code)) {
			top.hasInvitionOnConnectTask = false;
			JSONObject getInfo = MessageBodyBean.getInvitionCodeInfo(code);
			top.hasInvitionOnConnectTask = true;
			NJSWrapper.getSingleton().emitToNode("get_invite_code_info", getInfo, new NJSRequestCallback() {

				@Override
				public void call(Object err, Message data) {
					LogUtils.i("GET_INVITE_CODE_INFO:", String.valueOf(data == null ? null : data.getBody()));
					// The replies are handled through mHandler so the follow-up request and
					// navigation run on the activity's thread.
					mHandler.post(() -> {
						LogUtils.e("gotoTargetTeam", "GET_INVITE_CODE_INFO");
						if (err == null && data.getCode() == 200) {
							JSONObject use = MessageBodyBean.getUseInvitionJsonObj(
									code, 1);
							NJSWrapper.getSingleton().emitToNode("use_invite_code", use, new NJSRequestCallback() {
								
								@Override
								public void call(Object err, Message data) {
									LogUtils.i("USE_INVITE_CODE_INFO:", String.valueOf(data == null ? null : data.getBody()));
									LogUtils.e("gotoTargetTeam", "USE_INVITE_CODE_INFO");
									mHandler.post(() -> {
										top.hasInvitionOnConnectTask = false;
										if (err == null && data.getCode() == 200) {
											MessageBodyBean.UserInvition useInvition = JSON.parseObject(data.getBody().toString(), MessageBodyBean.UserInvition.class);
											InvitionBiz.gotoTargetTeam(mContext, useInvition);
										} else {
											InvitionBiz.dealWithUseInvitionCodeUnsuccessRequestData(mContext, err, data);
										}
										if(clearClipboard){
											AlvotroBiz.clearClipboard(mContext);
										}
										InvitionBiz.delHasUsedInvitionCode(mContext, NJSWrapper.getSingleton().getUid());
										InvitionBiz.delRegisterAndOutLinkUnsuccessSaveInvitionCode(mContext);
									});
									// The field is emptied on the callback's own thread, whatever
									// the outcome of the use request.
									invitionCode = "";
								}
							});
						}
					});

				}

			});
		}
	}
	
	/**
	 * The intent's "invitionCode" extra takes priority; without it any clipboard text is tried as
	 * a code and is cleared after use. For example, with no extra and text on the clipboard, that
	 * text becomes the code and clearClipboard is true. While the session is CONNECTING, only the
	 * flag is set and the broadcast finishes the work later.
	 */
	public void checkInvition(Intent intent){
		LogUtils.e("gotoTargetTeam", "checkInvition");
		if (intent == null) {
			intent = getIntent();
		}
		invitionCode = intent.getStringExtra("invitionCode");
		boolean getFromClipboard = false;
		if (StringUtil.isNullOrEmpty(invitionCode)) {
			invitionCode = AlvotroBiz.getClipboardText(getApplicationContext());
			getFromClipboard = true;
		}
		if (!StringUtil.isNullOrEmpty(invitionCode)) {
			final boolean clearClipboard = getFromClipboard;
			State state = NJSWrapper.getSingleton().getSession().getState();
			if (state == State.CONNECTING) {
				top.hasInvitionOnConnectTask = true;
			} else {
				top.hasInvitionOnConnectTask = false;
				doUseInvition(invitionCode, clearClipboard);
			}
		}
	}

	/**
	 * Routes on the type extra: 19, 20 and 35 open fixed web pages, 17 builds a play URL, and 18
	 * opens the player by resource id. Any other type opens chat only when gid is positive; the
	 * default of -1 opens nothing.
	 */
	private void dealNotifyMessage(Intent intent) {
		long gid = intent.getLongExtra("gid", -1);
		int type = intent.getIntExtra("type", 0);
		if (type == 19) {
			Intent i = new Intent(mContext, PlainWebPageActivity.class);
			i.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "/mobile/html/my/friend_request.html");
			startActivity(i);
		} else if (type == 20) {
			Intent i = new Intent(mContext, PlainWebPageActivity.class);
			i.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "/mobile/html/my/news.html");
			startActivity(i);
		} else if (type == 35) {
			Intent i = new Intent(mContext, PlainWebPageActivity.class);
			i.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "/mobile/html/my/comment.html?page=1");
			startActivity(i);
		} else if (type == 17) {// 通知我们播放的视频
			try {
				ChatMessage message = intent.getParcelableExtra("chatMessage");
				if (message != null) {
					String startUrl = message.getContent();
					// An empty content field falls back to the message link before the URL is
					// built.
					if (startUrl == null) {
						startUrl = message.getLink();
					}
					// The start URL is URL-encoded with UTF-8, so a space becomes "+", followed by
					// rid, tag and the live flag as plain query values.
					String tarUrl = "/mobilemlplay.html?url=" + URLEncoder.encode(startUrl, "UTF-8") + "&rid="
							+ message.getResourceId() + "&tag=" + message.getTag() + "&live="
							+ message.isLiveMessage();
					LogUtils.e("playUrl", URLDecoder.decode(tarUrl.toString()));
					LiveBiz.getIns().goLiveInfoAndGoWatcherActivity(message, startUrl, tarUrl, this);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (type == 18) {
			ChatMessage message = intent.getParcelableExtra("chatMessage");

			Intent it = new Intent(this, NewPlayerActivity.class);
			it.putExtra("rid", message.getResourceId());
			startActivity(it);
		} else if (gid > 0) {
			Intent i = new Intent(this, ChatActivity.class);
			i.putExtra("gid", gid);
			startActivity(i);
		}
	}
}
