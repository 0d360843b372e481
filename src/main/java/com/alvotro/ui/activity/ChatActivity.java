/*
 * Runs one group chat screen. It reads the group id, start type and other user's id from the
 * launching intent, opens the group through the NJSWrapper controller with chatListener, and shows
 * mDataList through ChatListAdapter. Outgoing text, image, video and image-package messages are
 * queued with top.sendingBoxManager and shown at once as pending entries. They are then updated
 * from top.netRequestProcessor replies and upload callbacks, with view work posted to mHandler. A
 * gid of -1 makes every send path first call createTwinsGroup, which replaces gid with the
 * server's id before the send continues. Requests still pending for this group are re-attached by
 * seNetRequestsMessage after history loads or when the live-stop broadcast arrives, and onDestroy
 * undoes what onCreate registered.
 */
package com.alvotro.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.av.upload.RefreshLiveStopProgressCallback;
import com.lanteMex.lib.StaticWrapper;
import com.rentedor.model.MediaModel;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.dao.GroupDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.GroupMember;
import com.alvotro.entity.LiveMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.entity.ResInfo;
import com.alvotro.network.NetworkUtils;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.ui.adapter.ChatListAdapter;
import com.alvotro.ui.widgets.PullLoadMoreListView;
import com.alvotro.ui.widgets.SmartEditText;
import com.alvotro.ui.widgets.face.FaceConversionUtil;
import com.alvotro.ui.widgets.face.FaceRelativeLayout;
import com.alvotro.util.Callback;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.SelFileInfo;
import com.alvotro.vcloud.ui.data.UploadStatus;
import com.alvotro.vcloud.utils.FileSelectUtils;
import com.alvotro.vcloud.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for one group's chat. Most state below is read and written from callbacks posted to
 * mHandler, so it should only be changed from that thread.
 */
public class ChatActivity extends BaseActivity {

	public static final String TAG = "ChatActivity";
	Context mContext;

	/**
	 * Request codes for the edit pages started from onActivityResult; they are matched again when
	 * those pages return so the right send path runs.
	 */
	public static final int SEND_IMAGE_FLAG = 100;
	public static final int SEND_VIDEO_FLAG = 101;

	TextView mTitleView;
	private TextView mSendView;
	PullLoadMoreListView mListView;
	private SmartEditText mInputView;
	private RelativeLayout mFaceLayot;
	private TextView mBackTextView;
	private TextView mFaceTextView;
	private LinearLayout layout_main;
	FaceRelativeLayout mFaceCustomLayout;
	ImageView mTitleLiveImageView;
	TextView mTitleLiveNumber;
	LinearLayout mNotGroupMemberLayout;
	TextView mNotGroupMemberView;
	private RelativeLayout mNotDataNotifyLayout;

	/**
	 * Files from the last image or video pick. Set when the picker returns, read when the edit
	 * page returns, then set back to null.
	 */
	private List<SelFileInfo> mFileList;
	/**
	 * Display order is oldest first: history batches are inserted at index 0 and new or sent
	 * messages are appended. The adapter is built over this same list.
	 */
	ArrayList<ChatMessage> mDataList = new ArrayList<ChatMessage>();
	ChatListAdapter mAdapter;

	public Group mGroup;
	/**
	 * Taken from the intent with -2 when absent. -1 triggers group creation before any send, after
	 * which createTwinsGroup overwrites it with the server's gid.
	 */
	private long gid;
	/**
	 * Sent as theOtherUid in the create_group request when gid is -1.
	 */
	private long theOtherUid;

	/**
	 * Passed unchanged to the controller's openGroup.
	 */
	private int startType;

	private ShareUtils mShareUtils;
	private FileSelectUtils mFileUtils;

	View moreView;
	View peopleView;

	/**
	 * True only while the one-time no-data hint is visible; checkNoDataNotifyView hides the hint
	 * and clears this on the first interaction.
	 */
	private boolean mIsShowNoDataNotifyView = false;

	/**
	 * Keys are ids of NetRequests sent from this screen; each value is a single space. It is
	 * handed to ChatUtils together with mDataList when pending requests are rebuilt, and cleared
	 * in onDestroy.
	 */
	public Map<Integer, String> mNetRequestDataShowList = new HashMap<Integer, String>();

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and posted work runs there.
	 */
	Handler mHandler = new Handler();
	/**
	 * Last upload percent applied to a message. It is shared by every upload callback on this
	 * screen, reset to 0 on status 3 or 4, and reset whenever a lower percent arrives.
	 */
	private int mProgres = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main_layout);
		mContext = this;

		// View fields are filled here; setTextViewSize and every listener below read them, so this
		// must run first.
		init();
		setTextViewSize();
		mShareUtils = ShareUtils.getInstance(this);

		Intent intent = getIntent();
		// The send, camera and photo handlers test this value, so it is read before any of them
		// can fire.
		gid = intent.getLongExtra("gid", -2);
		startType = intent.getIntExtra("startType", 0);
		theOtherUid = intent.getLongExtra("theOtherUid", 0);


		// Leaves the screen through goToMain, then hides the soft keyboard bound to the input
		// view.
		findViewById(R.id.chat_back_layout).setOnClickListener(v -> {
			goToMain();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);

			checkNoDataNotifyView();

		});

		findViewById(R.id.chat_camera_layout).setOnClickListener(v -> {
			// With no group yet, the group is created first. The callback runs inside the
			// create_group reply, so startLive is posted to mHandler rather than called directly.
			if (gid == -1) {
				createTwinsGroup((data) -> {
					mHandler.post(() -> {
						startLive();
					});

				});
			} else {
				startLive();
			}

		});

		findViewById(R.id.chat_photo_layout).setOnClickListener(v -> {

			// A new picker helper per click is kept in mFileUtils so onActivityResult can parse
			// the result with the same instance. The last argument is -1 when the list is empty.
			mFileUtils = new FileSelectUtils(
					"androidNativeToJSCallback",
					"image", StaticWrapper.APP_CONTEXT, mDataList.size() - 1);
			mFileUtils.lauchActivity(ChatActivity.this);

			checkNoDataNotifyView();

		});

		findViewById(R.id.chat_alvotro_layout).setOnClickListener(v -> {

			mFileUtils = new FileSelectUtils(
					"androidNativeToJSCallback",
					"video", StaticWrapper.APP_CONTEXT, mDataList.size() - 1);
			mFileUtils.lauchActivity(ChatActivity.this);

			checkNoDataNotifyView();

		});

		peopleView = findViewById(R.id.chat_people_layout);
		peopleView.setOnClickListener(v -> {
			// Relative page path with the current gid, opened in the in-app web page activity.
			String url = "/mobile/html/member_management.html?gid=" + gid;
			Intent intent1 = new Intent(ChatActivity.this, PlainWebPageActivity.class);
			intent1.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
			startActivity(intent1);

			checkNoDataNotifyView();
		});

		moreView = findViewById(R.id.chat_more_layout);
		moreView.setOnClickListener(v -> {
			String url = "/mobile/html/res_manage.html?gid=" + gid;
			Intent intent1 = new Intent(ChatActivity.this, PlainWebPageActivity.class);
			intent1.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
			startActivity(intent1);

			checkNoDataNotifyView();
		});

		findViewById(R.id.chat_title_center_layout).setOnClickListener(v -> {

			// Only live messages are collected and put in the opposite of list order, so the
			// newest comes first. The live list opens only when at least one exists.
			ArrayList<ChatMessage> list = ChatUtils.getLiveMessage(mDataList);
			Collections.reverse(list);
			if (list != null && !list.isEmpty()) {
				Intent intent1 = new Intent(ChatActivity.this, LiveListActivity.class);
				intent1.putExtra("dataList", list);
				startActivity(intent1);
			}

			checkNoDataNotifyView();
		});


		// Keeps the send button in step with the input. Text that is empty after trimming greys it
		// out and makes it unclickable.
		mInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String mChatInputContent = mInputView.getText().toString().trim();
				if (TextUtils.isEmpty(mChatInputContent)) {
					mSendView.setTextColor(getResources().getColor(R.color.chat_input_nochoice));
					mSendView.setBackgroundResource(R.drawable.chat_send_button_backgroud);
					mSendView.setClickable(false);
				} else {
					mSendView.setTextColor(getResources().getColor(R.color.chat_input_choice));
					mSendView.setBackgroundResource(R.drawable.chat_input_backgroud_choice);
					mSendView.setClickable(true);
				}
			}
		});


		// On each size change, such as the keyboard opening, the list is moved to its end. Newer
		// APIs use setSelectionFromTop with a large negative offset and older ones use
		// setSelection.
		mListView.setOnResizeListener((w, h, oldw, oldh) -> {
			if (Build.VERSION.SDK_INT > 20) {
				mListView.setSelectionFromTop(mListView.getBottom(),-5000);
			} else {
				mListView.setSelection(mListView.getBottom());

			}
		});

		// Re-checks the trimmed text even though the button is disabled when empty. With gid -1
		// the text is sent only after the group exists, posted to mHandler.
		mSendView.setOnClickListener(v -> {
			String content = mInputView.getText()
					.toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.ToastMessage(ChatActivity.this, "不能为空");
				return;
			} else {
				if (gid == -1) {
					createTwinsGroup((data) -> {
						mHandler.post(() -> {
							sendMessage(content);
						});

					});
				} else {
					sendMessage(content);
				}
			}
		});

		// Disabled at start; the TextWatcher enables it once real text is typed.
		mSendView.setClickable(false);

		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Pull-to-refresh asks for history older than the first entry, passing its mid and send
		// time. With an empty list it passes 0 for both. Results arrive in onMessageList and
		// onLoadingFinish.
		mListView.setOnRefreshListener(() -> {

			if (!mDataList.isEmpty()) {
				NJSWrapper.getSingleton()
						.getController()
						.getMoreHistoryMessages(
								NJSWrapper.getSingleton().getSession()
										.getUid(),
								gid, mDataList.get(0).getMid(),
								mDataList.get(0).getSendTime(), true);
			} else {
				NJSWrapper.getSingleton().getController()
						.getMoreHistoryMessages(
								NJSWrapper.getSingleton().getSession()
										.getUid(), gid, 0, 0, true);
			}
		});

		// Any touch on the list hides the hint, the keyboard and the emoji panel and resets the
		// face icon. Returning false lets the list still scroll.
		mListView.setOnTouchListener((v, event) -> {
			checkNoDataNotifyView();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);

			if (mFaceLayot.getVisibility() == View.VISIBLE) {
				mFaceLayot.setVisibility(View.GONE);
			}
			mFaceTextView.setBackgroundResource(R.drawable.chat_face);
			return false;
		});

		// The adapter must exist before openGroup, because the listener's callbacks call
		// notifyDataSetChanged on it.
		mAdapter = new ChatListAdapter(ChatActivity.this, mDataList, mListView, mShareUtils);
		mListView.setAdapter(mAdapter);
		openGroup();
		// A stored height of 0 means the keyboard height is not yet known, so the layout listener
		// is added. onDestroy removes it under the same condition.
		mSystemInputHeight = SharePreferenceManager.getInstance(ChatActivity.this).getIntValue("system_inputview_height");
		if (mSystemInputHeight == 0) {
			layout_main.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}

		// The per-user flag lets the hint show only when the intent marks a first one-person
		// group. Whenever the flag was true it is set false below, so the hint appears at most
		// once per user.
		boolean isShow = SharePreferenceManager.getInstance(ChatActivity.this).getBooeanValue("app_chat_nodata_notify" + NJSWrapper.getSingleton().getSession().getUid());
		if (isShow) {
			boolean isFirstOnePeople = getIntent().getBooleanExtra("isOnePeopleGroup", false);
			if (isFirstOnePeople) {
				mIsShowNoDataNotifyView = true;
			} else {
				mIsShowNoDataNotifyView = false;
				SharePreferenceManager.getInstance(this).setValue("app_chat_nodata_notify" + NJSWrapper.getSingleton().getSession().getUid(), false);
			}
		} else {
			mIsShowNoDataNotifyView = false;
		}

		if (mIsShowNoDataNotifyView) {
			mNotDataNotifyLayout.setVisibility(View.VISIBLE);
			SharePreferenceManager.getInstance(this).setValue("app_chat_nodata_notify" + NJSWrapper.getSingleton().getSession().getUid(), false);
		}

		// The live-stop broadcast makes seNetRequestsMessage run again so newly pending requests
		// join the list. It is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("live_stop_deal_finish");
		registerReceiver(mLiveStopDealFinish, intentFilter);

		registerLiveStopCallback();

		uploadJoinGroupLog();
	}

	/**
	 * Opens the performer live screen for the current gid and hides the hint.
	 */
	private void startLive() {
		Intent liveIntent = new Intent(ChatActivity.this, PerformerLiveActivity.class);
		liveIntent.putExtra("gid", gid);
		startActivity(liveIntent);

		checkNoDataNotifyView();
	}

	/**
	 * Builds two messages for one text send. m travels inside the NetRequest, while showMessage is
	 * the entry shown in the list. Both carry the same request id, and replies update only
	 * showMessage.
	 */
	private void sendMessage(String content) {

		ChatMessage.Creator creator = new ChatMessage.Creator();
		creator.setAvatar(NJSWrapper.getSingleton().getUser().getAvatar());
		creator.setNickname(NJSWrapper.getSingleton().getUser().getNickname());

		// The creator's nickname is the group remark when this user has member info in the group,
		// else the account nickname.
		GroupMember member = NJSWrapper.getSingleton().getController().getGroupMemberInfo(gid, NJSWrapper.getSingleton().getUid());
		if (member != null)
			creator.setNickname(member.getRemarkOrNickname());

		creator.setUid(NJSWrapper.getSingleton().getUser().getUid());

		final ChatMessage m = new ChatMessage();
		m.setType(1);
		m.setTitle(NJSWrapper.getSingleton().getSession().getUser()
				.getNickname()
				+ "的文本消息");
		m.setGid(gid);
		m.setCreator(creator);
		// State 2 marks a pending entry. The reply moves it to 1 when delivered, or
		// dealSendErrorMessage sets it to 0 on failure.
		m.setSendState(2);
		m.setSendTime(System.currentTimeMillis());
		m.setContent(content);

		final NetRequest netRequest = new NetRequest();
		netRequest.setMessage(m);
		netRequest.setMsgType(0);
		netRequest.setStep(4);

		// Records this request id as sent from this screen, so seNetRequestsMessage can tell it
		// apart when pending requests are rebuilt.
		mNetRequestDataShowList.put(netRequest.getId(), " ");

		final ChatMessage showMessage = new ChatMessage();
		showMessage.setType(1);
		showMessage.setCreator(creator);
		showMessage.setContent(content);
		showMessage.setGid(gid);
		showMessage.setSendTime(System.currentTimeMillis());
		showMessage.setSendState(2);

		top.sendingBoxManager.sendNetRequest(netRequest);
		// The request id is set on the message after sendNetRequest, and updateNetRequest is
		// called afterwards so the stored request holds its message with that id.
		netRequest.getMessage().setNetRequestId(netRequest.getId());
		showMessage.setNetRequestId(netRequest.getId());
		top.sendingBoxManager.updateNetRequest(netRequest);
		mDataList.add(showMessage);

		mAdapter.notifyDataSetChanged();
		// Scrolls to the new last entry and clears the input; the TextWatcher then disables send
		// again.
		mListView.setSelection(mListView.getCount());

		mInputView.setText("");

		// Reset before each send so that only the first error reply for this send marks it as
		// failed. The flag belongs to this send only, so overlapping sends keep their own errors.
		final boolean[] firstReplied = {false};

		// Replies without data are ignored. Code 403 withdraws the entry and puts the text back in
		// the input, 200 records the mid, and any other code marks the send failed once.
		top.netRequestProcessor.startSendingSingle(netRequest, (err, data) -> {

			mHandler.post(() -> {

				if (data != null) {

					if (data.getCode() == 403) {
						dealSensitiveMessage(m.getNetRequestId(), showMessage, content);
					} else if (data.getCode() == 200) {
						long sendTime = data.getBody().getLongValue("deliver_time");
						long mid = data.getBody().getLongValue("mid");

						// The mid from the reply is recorded; a positive deliver_time also marks
						// the message as delivered, else the state stays as sending.
						if (sendTime > 0) {
							showMessage.setMid(mid);
							showMessage.setSendState(1);
							mAdapter.notifyDataSetChanged();
						} else {
							showMessage.setMid(mid);
						}

					} else if (!firstReplied[0]) {
						dealSendErrorMessage(m.getNetRequestId(), showMessage);
						firstReplied[0] = true;
					}
				}
			});
		});

		checkNoDataNotifyView();
	}

	/**
	 * Registers chatListener for this gid. The controller's closeGroup in onDestroy is its pairing
	 * call.
	 */
	private void openGroup() {
		NJSWrapper
				.getSingleton()
				.getController()
				.openGroup(gid, chatListener, startType);

	}

	/**
	 * Group chat listener for this screen. Callbacks may come off the handler's thread, so view
	 * work is posted through mHandler.
	 */
	private final GroupDataController.GroupChatListener chatListener = new GroupDataController.GroupChatListener() {

		@Override
		public void onGroupInfo(final Group group) {
			Log.e("ChatActivity", "onGroupInfo:" + JSON.toJSONString(group));
			// mGroup is stored before the post so that onNewMessage, goToMain and the error
			// handlers can read the flag and last-message fields.
			mGroup = group;
			mHandler.post(() -> {
				mTitleView.setText(group.getNameOrRemark());
				// Loads the rotation animation for the live icon and sets it on the title image
				// with a linear interpolator.
				Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.livemessage_rotate_anim);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				if (operatingAnim != null) {
					mTitleLiveImageView.setAnimation(operatingAnim);
				}
				// A group whose uid differs from this user's is not the user's own. Its input is
				// shown only when the user has joined and may speak; otherwise a banner explains
				// why. The owner always gets the input.
				if (group.getUid()!= NJSWrapper.getSingleton().getUid()) {
					// Flag 3 groups (two-person chats per dealJoinGroupMessage) hide the member
					// and resource entries in both branches.
					if (group.getFlag() == 3) {
						moreView.setVisibility(View.GONE);
						peopleView.setVisibility(View.GONE);
					}
					if (group.isJoined()) {
						mFaceCustomLayout.setVisibility(View.VISIBLE);
						mNotGroupMemberLayout.setVisibility(View.GONE);
						if (group.getSpeakingPermission()) {
							mFaceCustomLayout.setVisibility(View.VISIBLE);
							mNotGroupMemberLayout.setVisibility(View.GONE);
						} else {
							mFaceCustomLayout.setVisibility(View.GONE);
							mNotGroupMemberLayout.setVisibility(View.VISIBLE);
							mNotGroupMemberView.setText("限制发言群，要发言请联系群主");
						}
					} else {
						mFaceCustomLayout.setVisibility(View.GONE);
						mNotGroupMemberLayout.setVisibility(View.VISIBLE);
						mNotGroupMemberView.setText("抱歉,您不是群成员,不能参与群内聊天");
					}
				} else {
					if (group.getFlag() == 3) {
						moreView.setVisibility(View.GONE);
						peopleView.setVisibility(View.GONE);
					}
					mFaceCustomLayout.setVisibility(View.VISIBLE);
					mNotGroupMemberLayout.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onMessageList(final List<ChatMessage> messages, final int direction) {
			// Each batch is reversed before it is used, so it matches the oldest-first order of
			// mDataList.
			Log.e("ChatActivity", "onMessageList: " + messages.size() + ", direction =" + direction);
			mHandler.post(() -> {
				if (!messages.isEmpty()) {
					Collections.reverse(messages);
					// The join notice is removed after the reverse, so index 0 is the oldest
					// message of the batch.
					dealJoinGroupMessage(messages);
					mDataList.addAll(0, messages);
					// Pending sends are appended after history without a refresh; the notify below
					// redraws both.
					seNetRequestsMessage(false);
					mAdapter.notifyDataSetChanged();
					// Selecting the batch size keeps the previously first entry in view. For
					// example, a batch of 10 added ahead of 20 entries leaves entry 10 (the old
					// first) at the selection.
					mListView.setSelection(messages.size());
					int liveCount = ChatUtils.getLiveMessageCount(messages);
					// The live count in the title is a running total. Each batch's live messages
					// are added to the number already shown, parsed from the title text.
					int after = Integer.parseInt(mTitleLiveNumber.getText().toString());
					mTitleLiveNumber.setText(String.valueOf(liveCount + after));
				} else {
					// An empty batch still re-attaches pending requests and refreshes, so unsent
					// messages appear in an empty chat.
					seNetRequestsMessage(true);
				}
				// Overscroll stays off until the first batch arrives, and then follows the
				// content.
				mListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
				mListView.onRefreshComplete();
			});
		}

		@Override
		public void onNewMessage(final ChatMessage message) {
			Log.e("ChatActivity", "onNewMessage:" + message);

			// Join notices (type 13) are not shown in groups with flag 3
			if (mGroup == null || mGroup.getFlag() != 3 || message.getType() != 13) {
				mHandler.post(() -> {
					// indexOfMessage decides between replacing and appending. If a local image or
					// video entry still points at a non-http path, the incoming message takes over
					// its local content (and screenshot for type 4) so the shown media does not
					// change.
					if (mDataList == null) {
						mDataList = new ArrayList<>();
					}

					//检查重复.

					/* 如果新消息已经在数据列表中，则替换 */
					int repeatI = indexOfMessage(message);
					if (repeatI != -1) {
						ChatMessage repeatMessage = mDataList.get(repeatI);
						if (isSendingImageOrVideo(repeatMessage)) {
							message.setContent(mDataList.get(repeatI).getContent());
							if (message.getType() == 4)
								message.setScreenshotLink(mDataList.get(repeatI).getScreenshotLink());
						}
						// The old entry is marked delivered before being swapped out, because
						// other holders of that object, such as upload callbacks, may still read
						// it.
						repeatMessage.setSendState(1);
						mDataList.set(repeatI, message);
					} else {
						mDataList.add(message);
					}

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
				});
			}
		}

		@Override
		public void onDeleteMessage(final long messageId, final long resourceId) {
			// Delete and undo both remove the entry with deleteMessageFromList; mAdapter is
			// checked first because callbacks may arrive before onCreate finishes.
			Log.e("ChatActivity", "onDeleteMessage:mid:" + messageId + " rid:" + resourceId);
			mHandler.post(() -> {
				if (mAdapter != null) {
					deleteMessageFromList(messageId, resourceId);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onUndoMessage(final long messageId, final long resourceId) {
			Log.e("ChatActivity", "onUndoMessage: mid:" + messageId + " rid:" + resourceId);
			mHandler.post(() -> {
				if (mAdapter != null) {
					deleteMessageFromList(messageId, resourceId);
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onNewLiveMessage(LiveMessage newLiveMessage) {
		}

		@Override
		public void onUpdateMessage(final LiveMessage liveMessage) {
			Log.e("ChatActivity", "onUpdateMessage: " + liveMessage);
			mHandler.post(() -> {
				if (mAdapter != null) {
					// Copies the new screenshot fields onto the matching live entry, then scrolls
					// to the end.
					updateMessageFromList(liveMessage);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			});
		}

		@Override
		public void onLiveMessages(Map<Long, LiveMessage> liveMessages) {
			// The full live-message map is only logged and changes nothing on screen.
			Log.e("ChatActivity", "onLiveMessages:" + liveMessages.size() + "条");
		}

		@Override
		public void onLoadingFinish(final boolean noMoreMessage) {
			Log.e("ChatActivity", "onLoadingFinish noMoreMessage:" + noMoreMessage);
			// Stops the refresh spinner in every case; a toast appears only when the server has no
			// older history.
			mHandler.post(() -> {
				if (noMoreMessage) {
					ToastUtil.ToastMessage(ChatActivity.this, "没有更多历史消息了");
				}
				mListView.onRefreshComplete();
			});

		}

		@Override
		public void onClear() {
			// The list is cleared on the handler's thread together with the redraw.
			// Assumes mAdapter exists; unlike delete and update there is no null check.
			mHandler.post(() -> {
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
			});

		}

		@Override
		public void onSpeakingPermission(final boolean canSpeak) {
			// Permission changes after opening swap the input area and the restricted banner, the
			// same way as in onGroupInfo.
			mHandler.post(() -> {
				if (canSpeak) {
					mFaceCustomLayout.setVisibility(View.VISIBLE);
					mNotGroupMemberLayout.setVisibility(View.GONE);
				} else {
					mFaceCustomLayout.setVisibility(View.GONE);
					mNotGroupMemberLayout.setVisibility(View.VISIBLE);
					mNotGroupMemberView.setText("限制发言群，要发言请联系群主");
				}
			});
		}
	};


	/**
	 * Callers pass a non-empty list already in oldest-first order. Only index 0 is checked, so
	 * only a join notice that opens the batch is removed.
	 */
	final   void dealJoinGroupMessage(List<ChatMessage> messages){
		// 双人聊天群去掉开头的通知消息
		if(mGroup!=null&&mGroup.getFlag()==3&&messages.get(0).getType()==13){
			messages.remove(0);
		}
	}

	/**
	 * Creates a flag-3 group for two and, once it exists, runs callback from the reply thread.
	 * When offline it shows a toast and returns without calling callback, so the pending send is
	 * dropped.
	 */
	private void createTwinsGroup(Callback callback) {
		if (!NetworkUtils.isConnected(this)) {
			ToastUtil.ToastMessage(this, R.string.net_unuseable);
			return;
		}

		JSONObject data = new JSONObject();
		JSONObject groupInfo = new JSONObject();

		// Name, image and signature are empty, and the group is not public. The other user's uid
		// and a member cap of 2 define the two-person chat.
		groupInfo.put("group_name", "");
		groupInfo.put("image", "");
		groupInfo.put("signature", "");
		groupInfo.put("is_public", false);
		groupInfo.put("flag", 3);
		groupInfo.put("theOtherUid", theOtherUid);

		data.put("group_info", groupInfo);
		data.put("members", "");
		data.put("request_max_members", 2);

		NJSWrapper.getSingleton().emitToNode("create_group", data, new NJSRequestCallback() {
			@Override
			public void call(Object err, Message data) {
				// A missing reply body yields no group, and callback is not called.
				JSONObject obj = data != null ? data.getBody() : null;
				Group g = groupJsonObjectToGroupObject(obj);

				if (g != null) {

					GroupDao groupDao = new GroupDao(NJSWrapper.getSingleton().getUid());
					// The local row stored under gid -1 is rewritten with the server's gid, name,
					// counts, flag and other uid. The screen's gid is switched and the group is
					// marked latest and opened only when that row exists.
					Group groupInfo = groupDao.getGroupInfo(-1);
					if (groupInfo != null) {
						groupInfo.setGid(g.getGid());
						groupInfo.setName(g.getNameOrRemark());
						groupInfo.setMemberCount(g.getMemberCount());
						groupInfo.setMaxMembers(g.getMaxMembers());
						groupInfo.setFlag(g.getFlag());
						groupInfo.setTheOtherUid(g.getTheOtherUid());
						groupDao.update(groupInfo);
						gid = g.getGid();
						NJSWrapper.getSingleton().getController().addLatestGroup(gid);
						NJSWrapper.getSingleton().getController().setOpenedGroupId(gid);
						// callback runs only after gid is updated, so the send it starts uses the
						// new group id.
						callback.onCallback(data);
					}
				}
			}
		});

	}

	/**
	 * Builds a Group from a create_group reply body, or returns null for null input or any
	 * exception. Missing numeric keys read as 0 through fastjson's value getters, and joined is
	 * always set true.
	 */
	public Group groupJsonObjectToGroupObject(JSONObject g) {
		Group group = null;
		if (g == null)
			return group;
		try {
			group = new Group();
			group.setGid(g.getLongValue("gid"));
			group.setFlag(g.getIntValue("flag"));
			group.setMemberCount(g.getIntValue("member_count"));
			group.setIsJoined(true);
			group.setIsPublic(g.getBooleanValue("is_public"));
			group.setName(g.getString("group_name"));
			group.setMaxMembers(g.getIntValue("max_members"));
			group.setImage(g.getString("image"));
			group.setTheOtherUid(g.getLongValue("theOtherUid"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return group;
	}

	/**
	 * Runs only once the wrapper reports sync completed. It emits an open_group action with gid
	 * and uid on a background thread and ignores the reply.
	 */
	private void uploadJoinGroupLog() {
		if(!NJSWrapper.getSingleton().syncCompleted())
			return;

		new Thread() {
			public void run() {
				JSONObject json = new JSONObject();
				JSONObject data = new JSONObject();

				data.put("gid", gid);
				data.put("uid", NJSWrapper.getSingleton().getUid());

				json.put("type", "open_group");
				json.put("data", data);

				NJSWrapper.getSingleton().emitToNode("upload_user_action_info", json, new NJSRequestCallback() {
					@Override
					public void call(Object err, Message data) {

					}
				});
				super.run();
			}
		}.start();

	}

	/**
	 * Safe to call from every interaction: after the first call it does nothing, and it also
	 * writes the per-user preference false.
	 */
	private void checkNoDataNotifyView() {
		if (mIsShowNoDataNotifyView) {
			SharePreferenceManager.getInstance(ChatActivity.this).setValue("app_chat_nodata_notify" + NJSWrapper.getSingleton().getSession().getUid(), false);
			mNotDataNotifyLayout.setVisibility(View.GONE);
			mIsShowNoDataNotifyView = false;
		}
	}

	private void registerLiveStopCallback() {

		// Receives upload progress for a live-stop file and mirrors it onto the matching chat
		// message, always applying the change on the handler so the adapter is touched from that
		// thread only.
		top.refreshLiveStopProgressCallback = new RefreshLiveStopProgressCallback() {
			@Override
			public void refresh(String filePath, long totalSize, long uploadedSize, long mid) {
				for (int i = mDataList.size() - 1; i >= 0; i--) {
					final ChatMessage messageEntity = mDataList.get(i);
					// Progress matches only type 18 entries whose link equals the uploaded file
					// path; the mid argument is not compared here.
					if (messageEntity.getType() == 18 && messageEntity.getLink().equals(filePath)) {
						mHandler.post(() -> {
							// An uploaded size of 0 with a known total is raised to 1 before the
							// percent is taken. With 0 of 2048 this still gives 0.
							long uploaded = uploadedSize;
							if (uploaded == 0 && totalSize > 0) {
								uploaded = 1;
							}
							// Percent is truncated toward zero, e.g. 512 of 2048 gives 25.
							messageEntity.setSendProgress((int) ((((double) uploaded) / Double.parseDouble(String.valueOf(totalSize))) * 100.0d));
							mAdapter.notifyDataSetChanged();
						});
						return;
					}
				}
			}

			@Override
			public void finish(String filePath, long mid) {
				for (int i = mDataList.size() - 1; i >= 0; i--) {
					final ChatMessage messageEntity = mDataList.get(i);
					// Completion also requires the entry's resource id to equal mid, unlike
					// refresh, then sets progress to 100.
					if (messageEntity.getType() == 18 && messageEntity.getLink().equals(filePath) && messageEntity.getResourceId() == mid) {
						mHandler.post(() -> {
							messageEntity.setSendProgress(100);
							mAdapter.notifyDataSetChanged();
						});
						return;
					}
				}
			}
		};

	}

	/**
	 * Keyboard height loaded from preferences in onCreate; 0 means it has not been measured yet.
	 */
	private int mSystemInputHeight;

	/**
	 * Holds the input view's screen y from the previous layout pass, not a height.
	 */
	private int keyboardHeight;

	// 记录系统键盘高度，供表情面板使用
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			int[] location = new int[2];
			mInputView.getLocationOnScreen(location);

			int y = location[1];

			if (mFaceLayot.getVisibility() == View.GONE) {
				// On the first pass keyboardHeight is 0, so height is negative and is ignored.
				int height = keyboardHeight - y;
				if (height > StringUtils.dpTopx(ChatActivity.this, 200)) {
					SharePreferenceManager.getInstance(ChatActivity.this).setValue("system_inputview_height", height);
					mFaceCustomLayout.setFaceLayoutHeight(height);
				}
			}
			keyboardHeight = y;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results are forwarded before the file-pick codes are checked.
		if (mShareUtils != null)
			mShareUtils.onActivityResult(requestCode, resultCode, data);

		//文件选择（相片，视频）返回
		if (requestCode == FileSelectUtils.ACTIVITY_IMG_RESULT || requestCode == FileSelectUtils.ACTIVITY_VIDEO_RESULT) {

			// Cleared on every image or video pick return, whether or not a file was chosen.
			AlvotroApplication.getInstance().mIsIgnoreAct = false;

			if (resultCode == RESULT_OK && mFileUtils != null) {

				//文件选择信息
				mFileList = mFileUtils.handleResult(data);
				// A null result ends the method here, so the edit-page branch below does not run
				// for this call.
				if (mFileList == null)
					return;

				if (requestCode == FileSelectUtils.ACTIVITY_IMG_RESULT) {

					Intent intent = new Intent(mContext, EditResourceInfActivity.class);
					long size = 0;
					// Total send size over all picked images, computed per file by StringUtils and
					// passed to the edit page.
					for (SelFileInfo selFileInfo : mFileList) {
						long singleSize = StringUtils.getImageSendSize(selFileInfo);
						size = size+singleSize;
					}
					// One image goes to the edit page as type 0, while two or more go as type 1
					// and later become an image package.
					if (mFileList.size() == 1) {
						intent.putExtra("type",0);
					}else {//当传过来的fileList大于1时，做为包图处理
						intent.putExtra("type",1);
					}
					intent.putExtra("fileNumber",mFileList.size());
					intent.putExtra("size",size);
					startActivityForResult(intent, SEND_IMAGE_FLAG);
				} else if (requestCode == FileSelectUtils.ACTIVITY_VIDEO_RESULT) {
					Intent intent = new Intent(mContext, UploadInfoActivity.class);
					intent.putExtra("fileNumber",mFileList.size());
					startActivityForResult(intent, SEND_VIDEO_FLAG);
				}

			}
		}

		//编辑信息页面返回后发送图片、视频或图集
		if ((requestCode == SEND_IMAGE_FLAG || requestCode == SEND_VIDEO_FLAG) && data != null) {

			// A video edit returning RESULT_OK, or an image edit returning RESULT_SINGLE, sends
			// each file as its own message. An image edit returning RESULT_OK with at least two
			// files sends one package.
			if ((requestCode == SEND_VIDEO_FLAG && resultCode == RESULT_OK)
					|| (requestCode == SEND_IMAGE_FLAG && resultCode == EditResourceInfActivity.RESULT_SINGLE)) {
				String tipStr = data.getStringExtra("info");
				// The list is captured locally because mFileList is set to null below, before an
				// async group creation would run the send.
				List<SelFileInfo> g_mFileList = mFileList;

				if (gid == -1) {
					createTwinsGroup((data1) -> {
						sendImageOrVideo(tipStr, g_mFileList);
					});

				} else {
					sendImageOrVideo(tipStr, g_mFileList);
				}
			} else if (requestCode == SEND_IMAGE_FLAG && resultCode == RESULT_OK && mFileList.size() >= 2) {
				String tipStr = data.getStringExtra("info");
				List<SelFileInfo> g_mFileList = mFileList;
				if (gid == -1) {
					createTwinsGroup((data1) -> {
						sendImagePackage(tipStr, g_mFileList);
					});
				} else {
					sendImagePackage(tipStr, g_mFileList);

				}

			}
			mFileList = null;
		}

		//文件打开返回
		if (requestCode == FileSelectUtils.ACTIVITY_FILE_RESULT && resultCode == RESULT_OK) {
			MLog.d(TAG, "file open");
		}
	}

	/**
	 * combineImage returns a path and a size string. That combined image is turned into a
	 * SelFileInfo through mFileUtils and appended, so it is the list's last entry, which
	 * sendImagePackageMessage uses as the cover.
	 */
	private void sendImagePackage(String tipStr, List<SelFileInfo> mFileList) {

		String[] combinepath = FileSelectUtils.combineImage(mContext, mFileList);//合成一张图片

		ArrayList<MediaModel> filesModel = new ArrayList<MediaModel>();
		MediaModel model = new MediaModel();
		model.setmType(MediaModel.TYPE_IMG);
		model.getmPhoto().setOriginalPath(combinepath[0]);
		model.getmPhoto().setFileSize(Long.parseLong(combinepath[1]));
		filesModel.add(model);

		Intent intent=new Intent();
		Bundle b = new Bundle();
		b.putSerializable("files", filesModel);
		intent.putExtras(b);
		List<SelFileInfo> selInfos = mFileUtils.handleResult(intent);
		mFileList.addAll(selInfos);

		// Each selected file, including the combined image, becomes a FileUpload carrying its
		// type, task id and url. The message is then built on mHandler.
		final List<FileUpload> mSelFileInfos = new ArrayList<FileUpload>();

		for (int i = 0; i < mFileList.size(); i++) {
			SelFileInfo info = mFileList.get(i);

			FileUpload mSelFileInfo = new FileUpload();
			mSelFileInfo.setFileInfo(info);
			mSelFileInfo.setType(info.getType());
			mSelFileInfo.setTaskId(info.getTaskId());
			mSelFileInfo.setUrl(info.getFileUrl());
			mSelFileInfos.add(mSelFileInfo);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				sendImagePackageMessage(mSelFileInfos, tipStr);
			}
		});

	}


	/**
	 * Each file becomes a separate FileUpload and a separate message, each posted to mHandler in
	 * list order.
	 */
	private void sendImageOrVideo(String tipStr, List<SelFileInfo> mFileList) {
		for (int i = 0; i < mFileList.size(); i++) {
			SelFileInfo info = mFileList.get(i);

			final FileUpload mSelFileInfo = new FileUpload();
			mSelFileInfo.setFileInfo(info);
			mSelFileInfo.setType(info.getType());
			mSelFileInfo.setTaskId(info.getTaskId());
			mSelFileInfo.setUrl(info.getFileUrl());

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendImageOrVideoMessage(mSelFileInfo, tipStr);
				}
			});

		}

	}


	/**
	 * 发送单张图片或视频消息
	 */
	private void sendImageOrVideoMessage(final FileUpload mSelFileInfo, String tipStr) {

		// tipStr is the JSON returned by the edit page; its title, short content and tags fill the
		// shown message.
		ResInfo info = JSON.parseObject(tipStr, ResInfo.class);
		SelFileInfo selFileInfo = mSelFileInfo.getFileInfo();
		ChatMessage.Creator creator = new ChatMessage.Creator();
		creator.setAvatar(NJSWrapper.getSingleton().getUser().getAvatar());
		creator.setNickname(NJSWrapper.getSingleton().getUser().getNickname());

		GroupMember member = NJSWrapper.getSingleton().getController().getGroupMemberInfo(gid, NJSWrapper.getSingleton().getUid());
		if (member != null)
			creator.setNickname(member.getRemarkOrNickname());

		creator.setUid(NJSWrapper.getSingleton().getUser().getUid());

		// As in sendMessage, mChatMessage goes inside the NetRequest and mMessage is shown; only
		// mMessage receives progress and failure updates.
		final ChatMessage mChatMessage = ChatUtils.buildChatMessage(gid, selFileInfo, info);
		mChatMessage.setCreator(creator);
		mChatMessage.setUploadId(selFileInfo.getTaskId());
		// Videos are type 4 with the file url as screenshot link and request msgType 2. Images are
		// type 2 with the url as content and msgType 1.
		if (selFileInfo.getType().equals("video")) {
			mChatMessage.setScreenshotLink(selFileInfo.getFileUrl());
			mChatMessage.setType(4);
			mChatMessage.setFileSize(selFileInfo.getFileSize());
		} else {
			mChatMessage.setType(2);
			mChatMessage.setContent(selFileInfo.getFileUrl());
		}

		final NetRequest netRequest = new NetRequest();
		netRequest.setStep(1);
		if (selFileInfo.getType().equals("video")) {
			netRequest.setMsgType(2);
		} else {
			netRequest.setMsgType(1);
		}
		mChatMessage.setFile(mSelFileInfo);
		netRequest.setMessage(mChatMessage);
		top.sendingBoxManager.sendNetRequest(netRequest);
		netRequest.getMessage().setNetRequestId(netRequest.getId());
		top.sendingBoxManager.updateNetRequest(netRequest);

		mNetRequestDataShowList.put(netRequest.getId(), " ");

		final ChatMessage mMessage = new ChatMessage();

		mMessage.setCreator(creator);
		mMessage.setUploadId(selFileInfo.getTaskId());
		mMessage.setShortContent(info.getShortContent());
		mMessage.setTags(info.getTags());
		mMessage.setGid(gid);
		mMessage.setFile(mSelFileInfo);
		mMessage.setWidth(selFileInfo.getWidth());
		mMessage.setHeight(selFileInfo.getHeight());
		mMessage.setScreenshotWidth(selFileInfo.getScreenshotWidth());
		mMessage.setScreenshotHeight(selFileInfo.getScreenshotHeight());
		mMessage.setNetRequestId(netRequest.getId());
		mMessage.setSendTime(System.currentTimeMillis());
		mMessage.setSendState(2);
		if (selFileInfo.getType().equals("video")) {
			// A video with an empty title gets one built from the creator's nickname; an image
			// keeps the title as given.
			mMessage.setTitle((StringUtils.isEmpty(info.getTitle())) ? creator.getNickname() + "上传的视频" : info.getTitle());
			mMessage.setScreenshotLink(selFileInfo.getFileUrl());
			mMessage.setType(4);
			// Upload state 6 for video and 1 for image match the progress statuses that
			// sendImageOrVideoCallBack handles for each.
			mMessage.setUpFlileState(6);
			mMessage.setFileSize(selFileInfo.getFileSize());
		} else {
			mMessage.setTitle(info.getTitle());
			mMessage.setUpFlileState(1);
			mMessage.setType(2);
			mMessage.setContent(selFileInfo.getFileUrl());
		}

		mDataList.add(mMessage);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);

		// The upload callback is attached before startSendingSingle so that early progress is not
		// missed.
		sendImageOrVideoCallBack(netRequest, mMessage);

		// Same one-shot failure flag as in sendMessage, but here every reply code other than 200
		// counts as failure, including 403.
		final boolean[] firstReplied = {false};

		top.netRequestProcessor.startSendingSingle(netRequest, (err, data) -> mHandler.post(() -> {

            if (data != null) {
                if (data.getCode() != 200) {
                    if(!firstReplied[0]){
                        dealSendErrorMessage(mChatMessage.getNetRequestId(), mMessage);
                        firstReplied[0] = true;
                    }

                }
            }

        }));

	}

	private void sendImagePackageMessage(List<FileUpload> mFileList, String tipStr) {
		ResInfo info = JSON.parseObject(tipStr, ResInfo.class);
		// The cover is the last FileUpload, which after sendImagePackage is the combined image.
		SelFileInfo selFileInfo = mFileList.get(mFileList.size() - 1).getFileInfo();
		ChatMessage.Creator creator = new ChatMessage.Creator();
		creator.setAvatar(NJSWrapper.getSingleton().getUser().getAvatar());
		creator.setNickname(NJSWrapper.getSingleton().getUser().getNickname());

		GroupMember member = NJSWrapper.getSingleton().getController().getGroupMemberInfo(gid, NJSWrapper.getSingleton().getUid());
		if (member != null)
			creator.setNickname(member.getRemarkOrNickname());

		creator.setUid(NJSWrapper.getSingleton().getUser().getUid());

		final ChatMessage mChatMessage = ChatUtils.buildChatMessage(gid, selFileInfo, info);
		mChatMessage.setCreator(creator);
		mChatMessage.setUploadId(selFileInfo.getTaskId());
		// Packages are type 38 with the cover url as content and request msgType 4. All
		// FileUploads are attached to both the queued and the shown message.
		mChatMessage.setType(38);
		mChatMessage.setContent(selFileInfo.getFileUrl());

		final NetRequest netRequest = new NetRequest();
		netRequest.setStep(1);
		netRequest.setMsgType(4);
		mChatMessage.setFiles(mFileList);
		netRequest.setMessage(mChatMessage);
		top.sendingBoxManager.sendNetRequest(netRequest);
		netRequest.getMessage().setNetRequestId(netRequest.getId());
		top.sendingBoxManager.updateNetRequest(netRequest);

		mNetRequestDataShowList.put(netRequest.getId(), " ");

		final ChatMessage mMessage = new ChatMessage();

		mMessage.setCreator(creator);
		// An empty title is replaced by one built from the creator's nickname.
		mMessage.setTitle((StringUtils.isEmpty(info.getTitle())) ? creator.getNickname() + "上传的图集" : info.getTitle());
		mMessage.setUploadId(selFileInfo.getTaskId());
		mMessage.setShortContent(info.getShortContent());
		mMessage.setTags(info.getTags());
		mMessage.setGid(gid);
		mMessage.setFiles(mFileList);
		mMessage.setWidth(selFileInfo.getWidth());
		mMessage.setHeight(selFileInfo.getHeight());
		mMessage.setScreenshotWidth(selFileInfo.getScreenshotWidth());
		mMessage.setScreenshotHeight(selFileInfo.getScreenshotHeight());
		mMessage.setNetRequestId(netRequest.getId());
		mMessage.setSendTime(System.currentTimeMillis());
		mMessage.setSendState(2);
		mMessage.setUpFlileState(1);
		mMessage.setType(38);
		mMessage.setContent(selFileInfo.getFileUrl());

		mDataList.add(mMessage);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);

		sendImageOrVideoCallBack(netRequest, mMessage);

		final boolean[] firstReplied = {false};

		top.netRequestProcessor.startSendingSingle(netRequest, (err, data) -> mHandler.post(() -> {

			if (data != null) {
				if (data.getCode() != 200) {
					if(!firstReplied[0]){
						dealSendErrorMessage(mChatMessage.getNetRequestId(), mMessage);
						firstReplied[0] = true;
					}

				}
			}

		}));
	}

	/**
	 * Maps upload statuses to the shown message. Statuses 1 and 6 carry progress for image and
	 * video uploads, 3 carries an uploaded link, 4 an error or cancel, and others only refresh the
	 * uploader.
	 */
	private void sendImageOrVideoCallBack(NetRequest netRequest, ChatMessage chatMessage) {

		top.netRequestProcessor.setUploadCallback(netRequest, (data) -> {

			switch (data.getStatus()) {
				case 1:
					// Progress arrives as text. A message starting with http is a link rather than
					// a number and is skipped; the rest is parsed as a double and truncated.
					if (data.getMessage() != null && !data.getMessage().startsWith("http")) {
						int progress = (int) Double.parseDouble(data.getMessage());

						// A drop below the last applied percent means a new upload began, so the
						// shared baseline restarts at 0.
						if((progress - mProgres) <0){
							mProgres =0;
						}

						mHandler.post(() -> {
							// Applied only when the value rises and is a multiple of 5, so 37 is
							// skipped and 40 is shown. mProgres is read when the post runs, not
							// when it was queued.
							if ((progress - mProgres) > 0 && progress%5 == 0) {
								if (chatMessage == null) return;

								// this status's values: the uploader reuses data for its next status
								chatMessage.setSendProgress(progress);
								chatMessage.setUpFlileState(1);
								chatMessage.setUpload(data.getUploader());
								mAdapter.notifyDataSetChanged();
								mProgres = progress;
							}
						});
					}
					break;
				case 3:
					mProgres = 0;
					// Runs on the callback thread without a post. Each uploaded link replaces the
					// message link and is added to the package's success urls.
					chatMessage.setLink(data.getMessage());
					chatMessage.getImagePackageSuccessUrls().add(data.getMessage());
					break;

				case 6:
					if (data.getMessage() != null && !data.getMessage().startsWith("http")) {
						int progress = (int) Double.parseDouble(data.getMessage());

						if((progress - mProgres) <0){
							mProgres =0;
						}

						mHandler.post(() -> {
							if ((progress - mProgres) > 0 && progress%5 == 0) {
								if (chatMessage == null) return;

								chatMessage.setSendProgress(progress);
								chatMessage.setUpFlileState(6);
								chatMessage.setUpload(data.getUploader());
								mAdapter.notifyDataSetChanged();
								mProgres = progress;
							}
						});
					}

					break;
				case 4:
					mProgres = 0;
					// A user cancel removes the request and the entry and recomputes the group's
					// last message from what remains. Any other failure only shows a toast, and
					// the entry stays.
					if (data.getMessage() != null && data.getMessage().equals("手动取消")) {
						top.sendingBoxManager.removeNetRequest(netRequest);
						mHandler.post(() -> {
							mDataList.remove(chatMessage);
							if (mDataList.size() == 0) {
								ChatUtils.updataGroupInf(null, mGroup);
							} else {
								ChatUtils.updataGroupInf(mDataList.get(mDataList.size() - 1), mGroup);
							}

						});

						return;
					} else {
						mHandler.post(() -> ToastUtil.ToastMessage(mContext, "文件上传失败"));
					}

					break;
				default:
					// Unknown statuses only pass on a non-null uploader so the adapter can redraw
					// its state.
					mHandler.post(() -> {
						if (data.getUploader() != null) {
							chatMessage.setUpload(data.getUploader());
							mAdapter.notifyDataSetChanged();
						}
					});
					break;
			}

		});

	}

	/**
	 * 获取自己在本群中未发送完成的netRequest消息并加入列表
	 */
	final void seNetRequestsMessage(boolean isRefreshView) {
		List<NetRequest> netRequests = ChatUtils.getMyNetRequest(
				NJSWrapper.getSingleton().getUid(), gid);
		// 集合不为空时设置回调处理状态
		if (!netRequests.isEmpty()) {
			// ChatUtils builds the entries from the requests, this screen's sent-id map and the
			// current list; whatever it returns is appended.
			List<ChatMessage> temp = ChatUtils
					.getMyNetRequestChatMessage(netRequests,
							mNetRequestDataShowList, mDataList);

			mDataList.addAll(temp);

			for (int i = 0; i < temp.size(); i++) {

				final ChatMessage chatMessage = temp.get(i);

				final NetRequest netRequest = findNetRequest(netRequests, chatMessage.getNetRequestId());
				// Each message is paired with the request that carries its request id.
				if (netRequest == null) {
					continue;
				}
				// Only image, package and video requests get progress handling; text requests get
				// just the reply handler below.
				if (netRequest.getMessage().getType() == 2
						|| netRequest.getMessage().getType() == 38 || netRequest.getMessage().getType() == 4) {
					top.netRequestProcessor
							.setUploadCallback(
									netRequest,
									(data) -> {

                                        switch (data.getStatus()) {
                                            case 1:
                                                if (data.getMessage() != null && !data.getMessage().startsWith("http")) {
                                                    int progress = (int) Double.parseDouble(data.getMessage());
                                                    if ((progress - mProgres) < 0) {
                                                        mProgres = 0;
                                                    }

                                                    mHandler.post(() -> {
                                                        // Re-attached uploads redraw at every even percent,
                                                        // finer than the multiple of 5 used for fresh sends.
                                                        // The upload state is set to the status number
                                                        // itself.
                                                        if ((progress - mProgres) > 0 && progress % 2 == 0) {
                                                            if (chatMessage == null) return;

                                                            if (data.getMessage() != null && !data.getMessage().startsWith("http")) {
                                                                chatMessage.setSendProgress((int) Double.parseDouble(data.getMessage()));
                                                                chatMessage.setUpFlileState(data.getStatus());
                                                                chatMessage.setUpload(data.getUploader());
                                                                mAdapter.notifyDataSetChanged();
                                                                mProgres = progress;
                                                            }
                                                        }
                                                    });
                                                }
                                                break;
                                            case 2:

                                                break;
                                            case 3:
                                                mProgres = 0;
                                                break;

                                            case 6:
                                                if (data.getMessage() != null && !data.getMessage().startsWith("http")) {
                                                    int progress = (int) Double.parseDouble(data.getMessage());

                                                    if ((progress - mProgres) < 0) {
                                                        mProgres = 0;
                                                    }

                                                    mHandler.post(() -> {
                                                        if ((progress - mProgres) > 0 && progress % 2 == 0) {
                                                            if (chatMessage == null) return;

                                                            if (data.getMessage() != null && !data.getMessage().startsWith("http")) {
                                                                chatMessage.setSendProgress((int) Double.parseDouble(data.getMessage()));
                                                                chatMessage.setUpFlileState(data.getStatus());
                                                                chatMessage.setUpload(data.getUploader());
                                                                mAdapter.notifyDataSetChanged();
                                                                mProgres = progress;
                                                            }
                                                        }
                                                    });
                                                }

                                                break;

                                            case 4:
                                                mProgres = 0;
                                                // A user cancel removes the request and entry as for
                                                // fresh sends. Other failures are left as they are
                                                // here, without a toast.
                                                if (data.getMessage() != null && data.getMessage().equals("手动取消")) {
                                                    top.sendingBoxManager.removeNetRequest(netRequest);
                                                    mHandler.post(() -> {
                                                        mDataList.remove(chatMessage);
                                                        if (mDataList.size() == 0) {
                                                            ChatUtils.updataGroupInf(null, mGroup);
                                                        } else {
                                                            ChatUtils.updataGroupInf(mDataList.get(mDataList.size() - 1), mGroup);
                                                        }
                                                    });
                                                    return;
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                    });
				}

				top.netRequestProcessor.setMessageCallback(netRequest, new com.alvotro.njs.Callback() {

					@Override
					public void call(Object err, Message data) {
						// The reply is for the message paired with this request.
						final ChatMessage mSendMessage = chatMessage;
						mHandler.post(() -> {
							if (data != null) {
								if (data.getCode() == 403) {
									// 403 withdraws the entry and puts its content back in the
									// input, as for a fresh text send.
									dealSensitiveMessage(mSendMessage.getNetRequestId(), mSendMessage, mSendMessage.getContent());
								} else if (data.getCode() == 200) {
									// A 200 reply whose description is this specific string is
									// treated as a failed send, not a success.
									if("软件版本不兼容".equals(data.getDesc())){
										dealSendErrorMessage(mSendMessage.getNetRequestId(),mSendMessage);
										return;
									}
									long sendTime = data.getBody().getLongValue("deliver_time");
									long mid = data.getBody().getLongValue("mid");

									if (sendTime > 0) {
										mSendMessage.setMid(mid);
										mSendMessage.setSendState(1);
									} else {
										mSendMessage.setMid(mid);
									}

									// Success ends the upload at 100 percent with upload state 3,
									// whether or not deliver_time is positive.
									mSendMessage.setSendProgress(100);
									mSendMessage.setUpFlileState(3);
									// Resource messages take the processing code and final link
									// from the reply and drop their local file list. Their options
									// are cleared when deliver_time is 0 or less.
									if (mSendMessage.getType() == ChatMessage.NEW_GROUP_RESOURCE) {
										int code = data.getBody().getIntValue(
												"code");
										mSendMessage.setProcessedCode(code);
										String link = data.getBody().getString("link");
										mSendMessage.setLink(link);
										// 上传成功后置空
										mSendMessage.setFiles(null);
										mSendMessage
												.setOptions(sendTime <= 0 ? null
														: mSendMessage
														.getOptions());
									}
									mAdapter.notifyDataSetChanged();

								} else if (data.getCode() == 401) {

									dealSendErrorMessage(mSendMessage.getNetRequestId(),mSendMessage);

								}
							}

						});

					}
				});

			}

		}

		if (isRefreshView && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search by request id; returns null when no request in the list has it.
	 */
	private NetRequest findNetRequest(List<NetRequest> netRequests, long requestId) {
		for (NetRequest request : netRequests) {
			if (request.getId() == requestId) {
				return request;
			}
		}
		return null;
	}

	/**
	 * 从显示list里面删除消息
	 *
	 * @param mid
	 *            消息的mid
	 * @param resourceId
	 *            资源消息的id
	 */
	final void deleteMessageFromList(long mid, long resourceId) {
		// Non-live messages match on mid. Live messages match on mid when resourceId is 0, else on
		// resource id. Only the first match is removed, and the loop ends at once, since for-each
		// iteration cannot continue after a removal.
		for (ChatMessage m : mDataList) {
			if (!m.isLiveMessage()) {
				if (m.getMid() == mid) {
					mDataList.remove(m);
					break;
				}
			} else {
				if (resourceId == 0) {
					if (m.getMid() == mid) {
						mDataList.remove(m);
						break;
					}
				} else {
					if (m.getResourceId() == resourceId) {
						mDataList.remove(m);
						break;
					}
				}
			}
		}
	}

	/**
	 * 获取列表中一条消息的index，找不到时返回-1
	 */
	final int indexOfMessage(ChatMessage mes) {
		// First entry wins. Mids match only when the new message's mid is non-zero, so pending
		// entries with mid 0 are found by link instead.
		int index = -1;
		for (int i = 0; i < mDataList.size(); i++) {
			ChatMessage m = mDataList.get(i);
			if ((mes.getMid() != 0 && m.getMid() == mes.getMid())
					|| matchPrivateGroupResourceMessage(m, mes)
					|| matchNotNetLiveStopMessage(m, mes)) {
				index = i;
				break;
			}
		}
		return index;
	}

	final boolean isSendingImageOrVideo(ChatMessage oldMessage) {
		boolean is = false;
		// True for an image or package whose content, or a video whose screenshot link, has no
		// "http". That means it still points to the local file picked for upload.
		if ((oldMessage.getType() == 2 || oldMessage.getType() == 38)
				&& oldMessage.getContent() != null
				&& !oldMessage.getContent().contains("http")) {
			is = true;
		} else if (oldMessage.getType() == 4
				&& oldMessage.getScreenshotLink() != null
				&& !oldMessage.getScreenshotLink().contains("http")) {
			is = true;
		}

		return is;
	}

	private boolean matchPrivateGroupResourceMessage(ChatMessage oldMessage,
			ChatMessage newMessage) {
		// A pending entry (state 2) with a non-null link matches an incoming message with the same
		// link.
		return oldMessage.getSendState() == 2
				&& oldMessage.getLink() != null
				&& Utils.equals(oldMessage.getLink(), newMessage.getLink());
	}

	private boolean matchNotNetLiveStopMessage(ChatMessage oldMessage,  ChatMessage newMessage) {
		// Type 18 entries match on link alone, whatever their send state.
		return oldMessage.getType() == 18 && Utils.equals(oldMessage.getLink(), newMessage.getLink());
	}

	/**
	 * 从显示list里面更新直播消息
	 *
	 * @param newLiveMessage 要更新的live message
	 */
	final void updateMessageFromList(LiveMessage newLiveMessage) {
		// Only the first live entry with the same resource id is updated, and only its screenshot
		// link and size change.
		for (ChatMessage m : mDataList) {
			if (m.isLiveMessage()
					&& m.getResourceId() == newLiveMessage.getResourceId()) {
				m.setScreenshotLink(newLiveMessage.getScreenshotLink());
				m.setScreenshotWidth(newLiveMessage.getScreenshotWidth());
				m.setScreenshotHeight(newLiveMessage.getScreenshotHeight());
				break;
			}
		}

	}

	private void init() {
		mTitleView = findViewById(R.id.chat_title);
		mTitleLiveNumber = findViewById(R.id.chat_title_live_number);
		mTitleLiveImageView = findViewById(R.id.chat_title_live_imageview);
		mSendView = findViewById(R.id.chat_btn_send);
		mListView = findViewById(R.id.chat_listview);
		mInputView = findViewById(R.id.chat_inputview);
		mFaceLayot = findViewById(R.id.chat_emoji_layout);
		mBackTextView = findViewById(R.id.chat_back_textview);
		mFaceTextView = findViewById(R.id.chat_face_view);
		layout_main = findViewById(R.id.chat_main_layout);
		mFaceCustomLayout = findViewById(R.id.chat_face_custom_layout);
		mNotGroupMemberLayout = findViewById(R.id.chat_not_group_member_layout);
		mNotGroupMemberView = findViewById(R.id.chat_not_group_member_textview);
		mNotDataNotifyLayout = findViewById(R.id.app_nodata_notify_layout);
	}

	private void setTextViewSize() {

		// Sizes go through StringUtils.getCustomTextSize, so title, input and send text scale with
		// its setting.
		mTitleView.setTextSize(StringUtils.getCustomTextSize(18));
		mBackTextView.setTextSize(StringUtils.getCustomTextSize(15));
		mInputView.setTextSize(StringUtils.getCustomTextSize(18));
		mSendView.setTextSize(StringUtils.getCustomTextSize(18));

	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();

		// Closes the group opened in onCreate, then removes the layout listener with the method
		// name the running API provides.
		NJSWrapper.getSingleton().getController()
				.closeGroup(gid);
		if (mSystemInputHeight == 0) {
			if (Build.VERSION.SDK_INT < 16) {
				layout_main.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
			} else {
				layout_main.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			}
		}

		mTitleLiveImageView.clearAnimation();

		if (mShareUtils != null)
			mShareUtils.onDestroy();

		// Drops this screen's live-stop callback, which holds references to mDataList and
		// mAdapter.
		if (top.refreshLiveStopProgressCallback != null) {
			top.refreshLiveStopProgressCallback = null;
		}

		//清理存储的map数值
		if (!mNetRequestDataShowList.isEmpty()) {
			mNetRequestDataShowList.clear();
		}
		if (mLiveStopDealFinish != null) {
			unregisterReceiver(mLiveStopDealFinish);
		}
	}

	/**
	 * 处理敏感字返回消息
	 */
	private void dealSensitiveMessage(int requestId, ChatMessage msgObj, String content) {
		ToastUtil.ToastMessage(ChatActivity.this, "请不要发送敏感词！");
		// Puts the rejected text back in the input with emoji codes turned into images, then
		// withdraws the request and the entry.
		mInputView.setText(FaceConversionUtil.getInstace().getExpressionString(mContext, content));
		top.sendingBoxManager.removeNetRequest(requestId);
		mDataList.remove(msgObj);
		mAdapter.notifyDataSetChanged();
		// The group's last message is recomputed from what remains. An empty list clears title,
		// time and type, and otherwise the last entry gives title and type. Needs mGroup set by
		// onGroupInfo.
		if (mDataList.size() == 0) {

			mGroup.setLastMessageTitle(null);
			mGroup.setLastSentTime(0);
			mGroup.setLastMessageType(0);

		} else {

			ChatMessage m = mDataList.get(mDataList.size() - 1);
			mGroup.setLastMessageTitle(ChatUtils.generateLastMessageTitle(m));
			mGroup.setLastMessageType(m.getType());

		}

		NJSWrapper.getSingleton().getController().updateGroupInfo(mGroup);
	}

	/**
	 * 处理消息发送失败的情况，形成发送失败条目
	 */
	private void dealSendErrorMessage(int requestId, ChatMessage msgObj) {
		// Withdraws the request and marks the entry failed (state 0). It then saves the message
		// locally, keeps the returned id on the entry and stores it as the group's last message.
		top.sendingBoxManager.removeNetRequest(requestId);
		msgObj.setSendState(0);
		mAdapter.notifyDataSetChanged();
		mGroup.setLastMessageTitle(ChatUtils.generateLastMessageTitle(msgObj));
		mGroup.setLastMessageType(msgObj.getType());
		int ids = NJSWrapper.getSingleton().getController().saveChatMessage(msgObj).getId();
		msgObj.setId(ids);
		NJSWrapper.getSingleton().getController().updateGroupInfo(mGroup);
	}

	@Override
	public void onBackPressed() {
		goToMain();
	}

	/**
	 * 判断是否马上回到主页面
	 */
	private void goToMain() {
		// Two-person groups (flag 3) always go to the main screen and finish this one; other
		// groups use normal back handling.
		if (mGroup != null && mGroup.getFlag() == 3) {

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	BroadcastReceiver mLiveStopDealFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the live-stop action is handled: pending requests are re-added with a redraw.
			if (intent.getAction().equals("live_stop_deal_finish")) {
				seNetRequestsMessage(true);
			}
		}
	};
}
