/*
 * Wraps a native VPlayer in a RelativeLayout that shows video on a SurfaceView, with play/pause,
 * seek bars, time labels, a share grid, thumbs-up, report and fullscreen controls. Playback starts
 * only once both a URL (from setPlayerData or startPlay(url)) and a surface (from surfaceCreated)
 * exist, whichever arrives second. Player callbacks arrive through VPlayerListener.Notify and hand
 * all UI work to the shared Handler, while mCurTime and mDurTime are written directly and read by
 * a repeating time-update Runnable. The hosting Activity must implement Host; fullscreen,
 * screen-on and thumbs-up decisions are delegated to it. Control visibility is driven by a
 * one-second counter that fades the current auto-hide group after five ticks.
 */
package com.alvotro.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvotro.av.utils.Config;
import com.alvotro.entity.ResourceInfo;
import com.alvotro.entity.bean.H5Beans;
import com.alvotro.network.callbacks.HttpCallback;
import com.alvotro.network.request.RequestFailure;
import com.alvotro.network.request.AlvotroRequest;
import com.alvotro.network.request.VolleyRequest;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.player.VPlayer;
import com.alvotro.player.VPlayerListener;
import com.alvotro.util.LogUtils;
import com.alvotro.util.ShareData;
import com.alvotro.util.ShareToGroupFrag;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放器View
 */
public class AlvotroPlayerView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {
	/**
	 * Log tag used by MLog and Log calls; it differs from the class name.
	 */
	public static final String TAG = "VideoPlayerView";

	/** 播放器所在的界面：NewPlayerActivity，或 web 壳 WebContentActivity */
	public interface Host {
		void changeToFull();
		void changeToHalf();
		void keepScreenOn();
		void releaseKeepScreenOn();
		int getThumbupType();
		void addThumb();
		void removeThumb();
	}

	/**
	 * Last fade state applied to the auto-hide group; playerModeChg is the only writer.
	 */
	enum PlayerMode {
		MODE_PLAY_HIDECONTROL,
		MODE_PLAY_SHOWCONTROL,
	}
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
	@Bind(R.id.iv_report)
	ImageView ivReport;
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
	@Bind(R.id.iv_back)
	ImageView ivBack;

	/**
	 * True from the moment Prepare is issued until a play-end or play-failed message is handled;
	 * stopPlayerEx uses it to choose between Stop and Free.
	 */
	private boolean isPlay = false;
	private boolean isPaused = false;
	/**
	 * Set when a playing player was only stopped; the next play-end message or the next startPlay
	 * frees that player.
	 */
	private boolean isExit = false;
	private String mPlayUrl = null;
	/**
	 * While false, the next global layout pass pushes a surface update to the player and sets it
	 * back to true, so one layout change triggers one update.
	 */
	private boolean updateSurfaceLock = true;
	SurfaceHolder mHolder;
	private ResourceInfo mPlayerData;
	private Activity mAct;
	private Host mHost;
	private VPlayer mVPlayer;
	public boolean isFull;
	/**
	 * 1 when the last rotation left the Activity portrait, 2 when landscape, 0 otherwise or after
	 * resetData.
	 */
	public int mRotateType = 0;
	private ShareData shareData  = new ShareData();


	private long mRid;
	private String mGroups;
	private int thumbupType;
	private String screenShot;

	/**
	 * Each constructor chains to the three-argument one, which inflates and wires the view
	 * immediately.
	 */
	public AlvotroPlayerView(Context context) {
		this(context,null);
	}

	public AlvotroPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public AlvotroPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the player layout into this view, binds fields, wires listeners, builds the share
	 * grid and creates the player before any surface exists. The context must be an Activity that
	 * also implements Host, or the casts throw ClassCastException.
	 */
	public void initView(Context context) {
		LayoutInflater inflate = LayoutInflater.from(context);
		inflate.inflate(R.layout.view_live_player, this);
		ButterKnife.bind(this);
		mAct = (Activity) context;
		mHost = (Host) context;
		mSeekBarV.setOnSeekBarChangeListener(this);
		mSeekBarH.setOnSeekBarChangeListener(this);
		ivPlay.setOnClickListener(this);
		ivFullScreen.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		rlShareClose.setOnClickListener(this);
		mSvPlayerView.setOnClickListener(this);
		ivThumbup.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		mLoading.setVisibility(GONE);
		ivReport.setOnClickListener(this);

		createShareTable();
		initPlayerView();

		//添加视频自动隐藏的控件
		updateAutoHideViewGroup(Configuration.ORIENTATION_PORTRAIT);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
				.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout changes after fullscreen toggles, rotation or startPlay clear the lock;
				// only then is the native surface refreshed.
				if (!updateSurfaceLock) {
                    if (mVPlayer != null) {
                        Config.Log(this, "addOnGlobalLayoutListener mVPlayer.UpdateVideoSurface() begin");
                        // UpdateVideoSurface runs on a separate thread so the layout callback does
                        // not wait for the player.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mVPlayer.UpdateVideoSurface();
                            }
                        }).start();
                        Config.Log(this, "addOnGlobalLayoutListener mVPlayer.UpdateVideoSurface() end");
                    }
					updateSurfaceLock = true;
				}
			}
		});
	}

	/**
	 * Syncs the play button icon and the auto-hide counter with isPlay and isPaused: only the
	 * playing, unpaused state shows the pause icon and (re)starts the counter from zero; every
	 * other state stops the counter, so controls stay visible.
	 */
	private void updatePlayerState() {
		if (isPlay) {
			if (isPaused) {
				ivPlay.setImageResource(R.drawable.play_start);
				handler.removeCallbacks(playTimeCounter);
			} else {
				ivPlay.setImageResource(R.drawable.pause);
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
        // Reports the click to the NBS event trace before dispatch.
        NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.live_player:
				showHideControl();
				break;
			case R.id.iv_play:
				if (mVPlayer != null) {
					handlePlayBtn();
				}
				break;
			case R.id.iv_fullscreen:
				// In-place fullscreen applies to type 7 in screen mode 1 or to vertical type 2
				// content; everything else rotates the Activity instead.
				if ((mPlayerData.getScreenMode() == 1 && mPlayerData.getType() == 7)
					|| (isVertical && mPlayerData.getType() == 2)) {//全屏或者队列视频竖屏播放
					if (isFull) {//退出全屏
						changeLiveViewHalf();
					} else {//全屏
						// The following layout change must refresh the video surface, so the lock
						// is cleared before the layout params change.
						updateSurfaceLock = false;
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        setLayoutParams(lp);
                        mSvPlayerView.setLayoutParams(lp);
						mHost.changeToFull();
						llInfoBar.setVisibility(VISIBLE);
						mRlTitle.setVisibility(VISIBLE);
						ivFullScreen.setImageResource(R.drawable.play_min);
						isFull = true;

						// Fullscreen adds the report button, info bar and title bar to the fade
						// group.
						mAutoHideViewGroup.add(ivReport);//全屏加上举报
						mAutoHideViewGroup.add(llInfoBar);
						mAutoHideViewGroup.add(mRlTitle);
					}
				} else {
					// After rotating, mRotateType records the orientation the Activity now
					// requests: portrait gives 1, landscape gives 2.
					UiUtils.rotateScreen(mAct, mOritation);
					mRotateType = 0;
					if (mAct.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						mRotateType = 1;
					}
					if (mAct.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						mRotateType = 2;
					}
				}
				break;
			case R.id.tv_share:
				rlStart.setVisibility(VISIBLE);
				break;
			case R.id.rl_share_close:
				rlStart.setVisibility(GONE);
				break;
			case R.id.iv_thumbup:
				thumbClick();
				break;
			case R.id.iv_back:
				// Back leaves in-place fullscreen first; otherwise a landscape state rotates back
				// and a portrait state passes back to the Activity.
				if (isFull) {//退出全屏
					changeLiveViewHalf();
				} else {
					if (mOritation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						UiUtils.rotateScreen(mAct);
					} else if (mOritation == Configuration.ORIENTATION_PORTRAIT) {
						mAct.onBackPressed();
					}
				}
				break;
			case R.id.iv_report:

				// Reports the current resource with the session's uid; mPlayerData must already be
				// set.
				reportResource(mAct, NJSWrapper.getSingleton().getUid(),mPlayerData.getRid());

				break;
		}
	}

	/**
	 * Restores the embedded size through setPlayerViewPara, lets the host shrink its layout and
	 * hides the title and info bars; the cleared lock makes the next layout pass refresh the
	 * surface.
	 */
	public void changeLiveViewHalf() {
		setPlayerViewPara();
		mHost.changeToHalf();
		llInfoBar.setVisibility(GONE);
		updateSurfaceLock = false;
		isFull = false;
		ivFullScreen.setImageResource(R.drawable.play_fullscreen);
		mRlTitle.setVisibility(GONE);
	}

	/**
	 * Holds a Configuration orientation value, updated only by onConfigurationChanged while the
	 * view is visible.
	 */
	public int mOritation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Clearing mResumeTime makes the next VP_MSG_PLAY_STARTED refresh the play button instead of
	 * being consumed as a resume.
	 */
	private void handlePlayBtn() {
		mResumeTime = 0;
		if (isPlay) {//switch to off
			switchPlayOff();
		} else {//switch to on
			switchPlayOn();
		}
	}

	/**
	 * Asks the player to pause and then reads back its state; isPaused follows what the player
	 * reports, so if it is not paused the screen is kept on and the pause icon and counter stay
	 * active.
	 */
	private void switchPlayOff() {
		Config.Log(this, " onPause onClick mVPlayer.Pause() begin");
		mVPlayer.Pause();
		Config.Log(this, "onPause onClick mVPlayer.Pause() end");
		// 状态3为暂停
		isPaused = (mVPlayer.GetState() == VPlayer.VP_STATE_PAUSED);
		if (isPaused) {
            mHost.releaseKeepScreenOn();
		} else {
            mHost.keepScreenOn();
		}
		updatePlayerState();
	}

	/**
	 * Prepares again from position 0, so pressing play after playback ended restarts from the
	 * start. The icon is not updated here; it changes when the player posts VP_MSG_PLAY_STARTED.
	 */
	private void switchPlayOn() {
		Config.Log(this, "onClick mVPlayer.Prepare() begin");
		mVPlayer.Prepare(mPlayUrl, 0, true, rotationAngle);
		Config.Log(this,"onClick mVPlayer.Prepare() end");
		isPlay = true;
		mHost.keepScreenOn();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is treated as a percentage of the duration: a duration of 120000 with progress
		// 25 gives a seek target of 30000.
		int durTime = mVPlayer.GetDuration();
		final int seekTime = (int) ((double) durTime * seekBar.getProgress() / 100d);
		// Setting mCurTime right away keeps the periodic time update from snapping the bar back
		// before the player reports the new position.
		mCurTime = seekTime;
		Config.Log(this,"onStopTrackingTouch mVPlayer.SeekTo() begin");
		mVPlayer.SeekTo(seekTime);
		Config.Log(this,"onStopTrackingTouch mVPlayer.SeekTo() end");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	/**
	 * Needs both a URL and a surface holder; called from surfaceCreated and from startPlay(url),
	 * so whichever happens last actually starts playback.
	 */
	private void startPlay() {
		if (mPlayUrl == null || mHolder == null) {
			return;
		}

		MLog.d(TAG, "surfaceCreated mVPlayer.SetVideoSurface() begin");
		// A player stopped by stopPlayerEx is freed here, so its late end message frees nothing.
		if (isExit && mVPlayer != null) {
			isExit = false;
			mVPlayer.Free();
			mVPlayer = null;
		}
		if (mVPlayer == null) {
			newPlayer();
			MLog.d(TAG, "mVPlayer = null");
		}
		// The surface is attached before Prepare so decoding has a target; the lock cleared next
		// makes the next layout pass refresh it.
		mVPlayer.SetVideoSurface(mHolder.getSurface());
		Config.Log(this,"surfaceCreated mVPlayer.SetVideoSurface() begin");
		updateSurfaceLock = false;
		Config.Log(this,"play url : " + mPlayUrl);
		Config.Log(this,"surfaceCreated mVPlayer.Prepare() begin" + " mResumeTime = " + mResumeTime);
		// mResumeTime is the start position: 0 for a fresh start, or the time saved by onPause.
		mVPlayer.Prepare(mPlayUrl, mResumeTime, true, rotationAngle);
		mHost.keepScreenOn();
		Config.Log(this,"surfaceCreated mVPlayer.Prepare() end");
		isPlay = true;
		updatePlayerState();
		// Starts the one-second delayed, then half-second repeating time display update.
		startUpdateTime();
	}

	/**
	 * Registers the surface lifecycle callbacks and then creates a player, so a player exists
	 * before the first surfaceCreated.
	 */
	public void initPlayerView() {
		mSvPlayerView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(final SurfaceHolder holder) {

				MLog.d(TAG, "surfaceCreated");
				mHolder = holder;
				startPlay();
			}

			@Override
			public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
				MLog.d(TAG, "surfaceChanged");
				// Rebinds the player to the holder's surface when its format or size changes.
				if (holder != null && mVPlayer != null) {
					mVPlayer.SetVideoSurface(holder.getSurface());
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				MLog.d(TAG, "surfaceDestroyed");
				// A destroyed surface stops or frees the player; a later surfaceCreated rebuilds
				// it through startPlay.
				stopPlayerEx();
			}
		});
		newPlayer();
	}

	/**
	 * Saves the current position so a later startPlay resumes there, then toggles through the
	 * pause path.
	 */
	public void onPause() {
		MLog.d(TAG, "onPause");
		mResumeTime = mCurTime;
		if (mVPlayer != null) {
			switchPlayOff();
		}
	}

	/**
	 * Start position for the next Prepare; zero means start from the beginning, and a nonzero
	 * value also makes the next VP_MSG_PLAY_STARTED skip the icon refresh and clear it.
	 */
	private double mResumeTime;

	/**
	 * Recreates the player only if it was freed; an existing player is kept.
	 */
	public void onResume() {
		MLog.d(TAG, "onResume");
		newPlayer();
	}


	/**
	 * Creates a VPlayer only when none exists, passing a folder under external storage, and
	 * attaches a listener bound to that instance.
	 */
	private void newPlayer() {
		String app_sd_dir = Environment.getExternalStorageDirectory().toString() + "/alvotro";
		if(mVPlayer == null) {
			Config.Log(this,"mVPlayer.new begin");
			mVPlayer = new VPlayer(app_sd_dir, 0);
			Config.Log(this,"mVPlayer.new end");
			// Captured so queued UI work can tell whether the message came from the player that is
			// still current.
			final VPlayer player = mVPlayer;
			mVPlayer.SetListener(new VPlayerListener() {
				@Override
				public void Notify(final int msg, final int ext1, int ext2) {
					switch (msg) {
						case VPlayer.VP_MSG_PLAY_END: // 播放结束
						case VPlayer.VP_MSG_PLAY_FAILED: { // 连接失败
							LogUtils.i("VPlayer:", " VPlayer.VP_MSG_PLAY_END");
							// Play end and connection failure share one path that resets play
							// state, zeroes both seek bars and shows the start icon.
							mHost.releaseKeepScreenOn();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Nothing to do for a player already freed or replaced.
									if (mVPlayer != player) {
										return;
									}
									if (msg == VPlayer.VP_MSG_PLAY_FAILED) {
										Toast.makeText(mAct, "连接失败，请检查网络设置", Toast.LENGTH_LONG).show();
									}
									// A player stopped by stopPlayerEx is freed once its end
									// message arrives.
									if (isExit) {
										Config.Log(this,"VP_MSG_PLAY_END mVPlayer.Free() begin");
										mVPlayer.Free();
										Config.Log(this,"VP_MSG_PLAY_END mVPlayer.Free() end");
										mVPlayer = null;
									}
									isPlay = false;
									isPaused = false;
									isExit = false;
									mSeekBarH.setProgress(0);
									mSeekBarV.setProgress(0);
									mCurTime = 0;
									updatePlayerState();
								}
							});
							break;
						}
						case VPlayer.VP_MSG_LOADING_END: { // 加载结束
							Config.Log(this,"VP_MSG_LOADING_END mVPlayer.Play begin");
							// Loading done starts playback; Prepare alone does not play.
							mVPlayer.Play();
							Config.Log(this,"VP_MSG_LOADING_END mVPlayer.Play end");
							break;
						}
						case VPlayer.VP_MSG_LOADING_FAILED: { // 加载出错
							mHost.releaseKeepScreenOn();
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mAct, "加载视频出错 ", Toast.LENGTH_LONG).show();
								}
							});
							break;
						}
						case VPlayer.VP_MSG_CURRENTTIME: // 当前播放时间
							mCurTime = ext1;
							break;
						case VPlayer.VP_MSG_DURATION: // 视频总时长
							mDurTime = ext1;
							Config.Log(this,"VP_MSG_DURATION = " + mDurTime  + "***********************");
							break;
						case VPlayer.VP_MSG_PLAY_PAUSE:
							mHost.releaseKeepScreenOn();
							break;
						case VPlayer.VP_MSG_PLAY_STARTED:
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A nonzero mResumeTime marks a start after resume: it is
									// cleared without refreshing the icon.
									if (mResumeTime == 0) {
										updatePlayerState();
									} else {
										mResumeTime = 0;
									}
								}
							});
							break;
						case VPlayer.VP_MSG_READ_SPEED: // 下载速度
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The value is divided by 1024 with integer division, so 5120
									// shows as "5kB/s".
									String sp = String.valueOf(ext1 / 1024);
									tvNetSpeed.setText(sp + "kB/s");
								}
							});
							break;
					}
					// Every message also goes through this second post, which only shows or hides
					// the loading overlay for loading start and end.
					handler.post(new Runnable() {
						@Override
						public void run() {
							switch (msg) {
								case VPlayer.VP_MSG_LOADING_START: // 开始加载
									mLoading.setVisibility(VISIBLE);
									break;
								case VPlayer.VP_MSG_LOADING_END: // 加载结束
									mLoading.setVisibility(GONE);
									break;
							}
						}
					});
				}
			});
		}

	}

	/**
	 * Full teardown: stops the time updates, forces portrait, stops or frees the player and clears
	 * per-resource data.
	 */
	public void stopPlay() {
		handler.removeCallbacks(runnable);
		mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		stopUpdateTime();
		stopPlayerEx();
		resetData();
	}

	/**
	 * Clears per-resource values only; isPlay, isPaused and the player itself are handled by
	 * stopPlayerEx and the listener.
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



	/**
	 * A playing player is only stopped and marked isExit so its end message or the next startPlay
	 * frees it; an idle one is freed and dropped at once.
	 */
	private void stopPlayerEx() {
		if (mVPlayer != null) {
			if (isPlay) {
				Config.Log(this,"surfaceDestroyed mVPlayer.Stop() begin");
				mVPlayer.Stop();
				Config.Log(this,"surfaceDestroyed mVPlayer.Stop() end");
				isExit = true;
			} else {
				Config.Log(this,"surfaceDestroyed mVPlayer.Free() begin");
				mVPlayer.Free();
				Config.Log(this,"surfaceDestroyed mVPlayer.Free() end");
				mVPlayer = null;
			}
		}
	}

	/**
	 * Formats seconds as zero-padded hh:mm:ss; 3725 gives "01:02:05", any negative input gives
	 * "00:00:00", and hours of 100 or more print with three or more digits.
	 */
	String ConvertSecToHMS(int sec) {
		int hh, mm, ss;
		int alltime = sec;
		String hhStr, mmStr, ssStr, allTime;
		if (sec < 0) {
			allTime = "00:00:00";
			return allTime;
		}
		hh = alltime / 3600;
		alltime -= hh * 3600;
		hhStr = String.valueOf(hh);
		if (hh < 10) {
			hhStr = "0" + hhStr;
		}
		mm = alltime / 60;
		alltime -= mm * 60;
		mmStr = String.valueOf(mm);
		if (mm < 10) {
			mmStr = "0" + mmStr;
		}
		ss = alltime;
		ssStr = String.valueOf(ss);
		if (ss < 10) {
			ssStr = "0" + ssStr;
		}

		allTime = hhStr + ":" + mmStr + ":" + ssStr;
		return allTime;
	}

	/**
	 * Stores the URL and tries to start; without a surface yet, surfaceCreated starts playback
	 * later.
	 */
	public void startPlay(String url) {
		mPlayUrl = url;
		startPlay();
	}

	/**
	 * Fills the shared share payload from the arguments and the current URL and hands it to
	 * ShareUtils; without a logged-in user the group list is empty.
	 */
	public void setShareData(int rid, long fileSize, String screenShot, String content, int type, int tag, long duration) {
		tvTitle.setText(content);
		if (NJSWrapper.getSingleton().getSession().getUser() == null) {
			shareData.groupList = Collections.emptyList();
		} else {
			shareData.groupList = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
		}
		shareData.rid = rid;
		shareData.fileSize = fileSize;
		shareData.thumbUrl = screenShot;
		shareData.type = 2;
		shareData.mediaUrl = mPlayUrl;
		shareData.title = content;
		shareData.type = type;
		shareData.tag = tag;
		shareData.duration = duration;
		ShareUtils.getInstance(mAct).setShareContent(shareData);
	}

	/**
	 * These ids match the item positions built by getData, since the grid's SimpleAdapter uses the
	 * position as the item id.
	 */
	public static final int SHARE_ID_WB = 0;
	public static final int SHARE_ID_WB_SINA = 1;
	public static final int SHARE_ID_WX = 2;
	public static final int SHARE_ID_WX_FRIEND = 3;
	public static final int SHARE_ID_QQ = 4;
	public static final int SHARE_ID_QQZONE = 5;
	public static final int SHARE_ID_LINK = 6;
	/**
	 * Rotation passed to every Prepare: 90 for screen mode 1 type 7 content, otherwise 0.
	 */
	public int rotationAngle = 0;
	private boolean isVertical = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getVisibility() == VISIBLE) {
			updateSurfaceLock = false;
			mOritation = newConfig.orientation;
			updateAutoHideViewGroup(mOritation);
			//重置自动隐藏计时
			autoHideCount = 0;
			handler.post(playTimeCounter);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
				mRlTitle.setVisibility(VISIBLE);
				ivBack.setVisibility(GONE);
				llInfoBar.setVisibility(VISIBLE);
				ivReport.setVisibility(VISIBLE);
				tvTime.setVisibility(GONE);
				tvTimePlayed.setVisibility(VISIBLE);
				tvTimeTotal.setVisibility(VISIBLE);
				mSeekBarH.setVisibility(VISIBLE);
				mSeekBarV.setVisibility(GONE);
				ivFullScreen.setImageResource(R.drawable.play_min);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mRlTitle.setVisibility(GONE);
				ivBack.setVisibility(VISIBLE);
				llInfoBar.setVisibility(GONE);
				rlStart.setVisibility(GONE);
				ivReport.setVisibility(VISIBLE);
				tvTime.setVisibility(VISIBLE);
				tvTimePlayed.setVisibility(GONE);
				tvTimeTotal.setVisibility(GONE);
				mSeekBarV.setVisibility(VISIBLE);
				mSeekBarH.setVisibility(GONE);
				ivFullScreen.setImageResource(R.drawable.play_fullscreen);
				ShareToGroupFrag.getInstance().removeFragment();
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				setLayoutParams(lp);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setPlayerViewPara();
			}
		}
	}

	/**
	 * Builds the seven-item share grid; the order in getData must match the SHARE_ID constants.
	 */
	private void createShareTable() {
		getData();
		String[] from = {"image", "text"};
		SimpleAdapter sim_adapter = new SimpleAdapter(mAct, data_list, R.layout.share_item,
				from, new int[]{R.id.image, R.id.text});
		gvShare.setAdapter(sim_adapter);
		// A transparent selector removes the default highlight on touch.
		gvShare.setSelector(new ColorDrawable(0));
		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A share payload already held by ShareUtils replaces the local one before
				// sharing.
				ShareData sd = ShareUtils.getInstance(mAct).getShareData();
				if (sd != null) {
					ShareUtils.getInstance(mAct).setShareContent(sd);
					shareData = sd;
				}
				switch ((int) id) {
					case SHARE_ID_QQ:
						ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.QQ, null);
						break;
					case SHARE_ID_QQZONE:
						ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.QZONE, null);
						break;
					case SHARE_ID_WB_SINA:
						ShareUtils.getInstance(mAct.getParent()).performShare(SHARE_MEDIA.SINA, null);
						break;
					case SHARE_ID_WB:
						if (NJSWrapper.getSingleton().getUser() == null) {
							ToastUtil.ToastMessage(mAct, "您还未登录，无法分享到群组");
						}else {
							ShareToGroupFrag.getNewInstance().showGroupSelectViewSmall(shareData,
									rlStart, mAct, false, mPlayUrl);
						}
						break;
					case SHARE_ID_WX_FRIEND:
						ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
						break;
					case SHARE_ID_WX:
						ShareUtils.getInstance(mAct).performShare(SHARE_MEDIA.WEIXIN, null);
						break;
					case SHARE_ID_LINK:
						ShareUtils.copyLinkToShare(mAct, mPlayUrl, shareData);
						break;
				}
			}
		});
	}

	private List<Map<String, Object>> data_list;

	/**
	 * Rebuilds data_list from scratch; each entry maps "image" to a drawable id and "text" to its
	 * label for SimpleAdapter.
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

	private void createItemData(int imageId, String text) {
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("image", imageId);
		map.put("text", text);
		data_list.add(map);
	}


	/**
	 * Only a user with a nonzero uid can toggle; the host decides whether to add or remove by its
	 * current thumbs-up type.
	 */
	private void thumbClick() {
		if (NJSWrapper.getSingleton().getUid() != 0) {
			if (mHost.getThumbupType() == 0) {
				mHost.addThumb();
			} else {
				mHost.removeThumb();
			}
		}
	}

	/**
	 * Shows title and counters from the resource and remembers its rid; a null title keeps the
	 * previous one.
	 */
	public void updateInfo(ResourceInfo data) {
		if(data.getTitle() != null) {
			tvTitle.setText(data.getTitle());
		}
		tvThumbNumber.setText(String.valueOf(data.getThumbupCount()));
		tvUserNumber.setText(String.valueOf(data.getViewerCount()));
		tvCommentNumber.setText(String.valueOf(data.getCommentCount()));
		mRid = data.getRid();
	}

	/**
	 * Type 0 shows the unliked icon and decrements the shown count, type 1 the liked icon and
	 * increments it; the label must hold a plain integer or parseInt throws.
	 */
	public void updateThumbImg() {
		if (mHost.getThumbupType() == 0) {
			ivThumbup.setImageResource(R.drawable.video_info_yes);
			int i = Integer.parseInt(tvThumbNumber.getText().toString().trim());
			tvThumbNumber.setText(String.valueOf(i - 1));
		}
		if (mHost.getThumbupType() == 1) {
			ivThumbup.setImageResource(R.drawable.video_info_yes_hitted);
			int i = Integer.parseInt(tvThumbNumber.getText().toString().trim());
			tvThumbNumber.setText(String.valueOf(i + 1));
		}
	}

	/**
	 * Duration and current time as reported by the player and divided by 1000 for display.
	 */
	private int mDurTime;
	private double mCurTime;

	private void startUpdateTime() {
		handler.postDelayed(runnable, 1000);
	}

	private void stopUpdateTime() {
		handler.removeCallbacks(runnable);
	}

	private Handler handler = new Handler();
	/**
	 * First run one second after startUpdateTime, then every 500 ms until removed.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateTime();
			handler.postDelayed(this, 500);
		}
	};

	/**
	 * Converts stored times to whole seconds, updates both time label styles and sets both seek
	 * bars to the percentage played: 30 of 120 seconds gives progress 25.
	 */
	private void updateTime() {
		int durTime = mDurTime / 1000;
		double curTime = mCurTime / 1000;

		String sTime = ConvertSecToHMS((int) curTime);
		String sDuration = ConvertSecToHMS(durTime);
		tvTimePlayed.setText(sTime);
		tvTimeTotal.setText(sDuration);
		String time = sTime + "/" + sDuration;
		int progress = (int) (100 * (curTime / durTime));
		mSeekBarH.setProgress(progress);
		mSeekBarV.setProgress(progress);
		Log.e(TAG, "updateTime: " + progress, null);
		tvTime.setText(time);
	}

	/**
	 * Entry point for a new resource: updates info, derives orientation and rotation, sizes the
	 * view and starts playback.
	 */
	public void setPlayerData(ResourceInfo data) {
		mPlayerData = data;
		updateInfo(data);
		screenShot = data.getScreenshotLink();
		this.setVisibility(VISIBLE);
		// A screenshot taller than wide marks the video as vertical, which changes sizing and
		// fullscreen behaviour.
		isVertical = data.getScreenshotHeight() > data.getScreenshotWidth();
		if(mPlayerData.getScreenMode() == 1 && mPlayerData.getType() == 7) {
			rotationAngle = 90;
		} else {
			rotationAngle = 0;
		}
		setPlayerViewPara();
		startPlay(data.getLink());
	}

	/**
	 * Sizes from the display: vertical type 2 content, or screen mode 1 for other types, gets a
	 * container 60% of display height and a centered surface 70% wide; on a 1080x1920 display that
	 * is 1152 tall with a 756x1152 surface. Other cases use a 203 dp container with a full-size
	 * surface.
	 */
	public void setPlayerViewPara() {
		WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		if(mPlayerData.getType() == 2) {

			if(isVertical) {
				LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.6));
				setLayoutParams(lp);
				LayoutParams lp2 = new LayoutParams((int)(width * 0.7), (int)(height * 0.6));
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mSvPlayerView.setLayoutParams(lp2);
			} else {
				LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mAct, 203));
				setLayoutParams(lp);
				mSvPlayerView.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		} else {
			if(mPlayerData.getScreenMode() == 1) {
					LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.6));
					setLayoutParams(lp);
					LayoutParams lp2 = new LayoutParams((int) (width * 0.7), (int) (height * 0.6));
					lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
					mSvPlayerView.setLayoutParams(lp2);
			} else {
				LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mAct, 203));
				setLayoutParams(lp);
				mSvPlayerView.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	public void setIsVertical(boolean hor) {
		this.isVertical = hor;
	}

	/**
	 * @return 当前状态是否能返回上一级
	 */
	public boolean isCanBack() {
		boolean isCanBack = true;
		try {
			if (mPlayerData != null) {
				if ((mPlayerData.getScreenMode() == 1 && isFull) || (isVertical && isFull)) {//全屏或者队列视频竖屏播放
					changeLiveViewHalf();
					isCanBack = false;
				} else if (mOritation == Configuration.ORIENTATION_LANDSCAPE) {
					UiUtils.rotateScreen(mAct, mOritation);
					mRotateType = 0;
					if (mAct.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						mRotateType = 1;
					}
					isCanBack = false;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCanBack;
	}

	/**
	 * The comment label must hold a plain integer or parseInt throws.
	 */
	public void addOneComment() {
		int i = Integer.parseInt(tvCommentNumber.getText().toString().trim());
		tvCommentNumber.setText(String.valueOf(i + 1));
	}

	/**
	 * 保存自动隐藏的控件
	 */
	ArrayList<View> mAutoHideViewGroup = new ArrayList<>();
	/**
	 * 保存视频播放视图的播放状态
	 */
	PlayerMode mPlayerMode;


	private int autoHideCount = 0;
	/**
	 * 每秒计数，计满后自动隐藏控件
	 */
	Runnable playTimeCounter = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 1000);//播放时始终执行
			//计数到5时自动隐藏控件
			autoHideCount++;
			if (autoHideCount == 5) {
				autoHideControl();
			}
		}
	};

	/**
	 * Chooses which views fade together for the given orientation; other values leave the group
	 * empty.
	 */
	private void updateAutoHideViewGroup(int ori) {
		mAutoHideViewGroup.clear();
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {//全屏
			mAutoHideViewGroup.add(controlBar);
			mAutoHideViewGroup.add(mRlTitle);
			mAutoHideViewGroup.add(llInfoBar);
			mAutoHideViewGroup.add(ivReport);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			mAutoHideViewGroup.add(controlBar);
			mAutoHideViewGroup.add(ivBack);
			mAutoHideViewGroup.add(ivReport);
		}
	}

	/**
	 * Fades the group out over one second, then marks them INVISIBLE so they keep their layout
	 * space.
	 */
	private void autoHideControl() {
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

	/**
	 * Fades the group in, then resets the hide counter so they stay visible another five seconds.
	 */
	private void showHideControl() {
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

	/**
	 * Applies the final visibility after a fade, since an AlphaAnimation alone does not change
	 * visibility.
	 */
	private void playerModeChg(PlayerMode mode) {
		mPlayerMode = mode;
		switch (mPlayerMode) {
			case MODE_PLAY_SHOWCONTROL:
				for (View v : mAutoHideViewGroup) {
					v.setVisibility(VISIBLE);
				}
				break;
			case MODE_PLAY_HIDECONTROL:
				for (View v : mAutoHideViewGroup) {
					v.setVisibility(INVISIBLE);
				}
				break;
		}
	}

	/**
	 * 举报资源
	 */
	public void reportResource(final Context mContext, long uid, long rid) {
		// Sends the report asynchronously; success shows a toast, failure is only logged.
		AlvotroRequest.reportResource(VolleyRequest.getInstance(mContext), uid, rid, new HttpCallback<H5Beans.ReportResult>() {
			@Override
			public void onResponse(H5Beans.ReportResult response) {
				LogUtils.i("onResponse", response.toString());
				ToastUtil.ToastMessage(mContext, R.string.report_success);
			}

			@Override
			public void onFailure(RequestFailure failure, Exception ex) {
				LogUtils.i("RequestFailure", failure.toString());
			}
		});
	}

}
