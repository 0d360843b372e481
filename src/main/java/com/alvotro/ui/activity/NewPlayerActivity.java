/*
 * Shows one video resource with its player, a details header, like, follow and share controls and
 * a comment list for viewing and commenting. onCreate binds views, inflates infoView as the list
 * header and calls initData, which loads the resource from a chat message in the intent, by NJS
 * request when logged in, or over HTTP when logged out. Each path sets resourceInfo, creatorUid
 * and publicGid, then runs setPlayerInfo, openPlayer and a comment fetch. NJS callbacks post view
 * updates to handler, and like, follow and comment state change only after a 200 reply. List
 * positions run one ahead of commentInfos indexes because of the header.
 */
package com.alvotro.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.bussinessmodels.WatcherBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.CommentInfo;
import com.alvotro.entity.Group;
import com.alvotro.entity.ResourceInfo;
import com.alvotro.entity.UnLoginComment;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.adapter.CommentListAdapter;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.ui.view.AlvotroPlayerView;
import com.alvotro.ui.widgets.SmartEditText;
import com.alvotro.ui.widgets.face.FaceRelativeLayout;
import com.alvotro.util.GlideUtils;
import com.alvotro.util.ShareData;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.GetGpsData;
import com.alvotro.viewcontrollers.performer.SharePanle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewPlayerActivity extends HasShareActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, AlvotroPlayerView.Host {
    @Bind(R.id.player_comment_list)
    ListView commentListView;
    @Bind(R.id.vp_view)
    AlvotroPlayerView mAlvotroPlayerView;
    @Bind(R.id.chat_inputview)
    SmartEditText et_sendmessage;
    @Bind(R.id.ll_share_for_playeractivity)
    LinearLayout llShare;
    @Bind(R.id.ll_thumb)
    LinearLayout llThumb;
    @Bind(R.id.player_thumb)
    ImageView mThumb;
    @Bind(R.id.player_share)
    ImageView mShare;
    @Bind(R.id.bt_send)
    Button mSend;
    @Bind(R.id.player_thumb_count)
    TextView thumbCounts;
    @Bind(R.id.player_face_custom_layout)
    FaceRelativeLayout mFaceRelative;
    @Bind(R.id.chat_emoji_layout)
    RelativeLayout mFaceLayout;
    @Bind(R.id.chat_face_view)
    TextView mFaceTextView;
    public GetGpsData mGetGpsData;
    @Bind(R.id.ll_unLogin)
    LinearLayout mUnLogin;
    @Bind(R.id.tv_login)
    TextView goLogin;
    @Bind(R.id.player_bottom)
    LinearLayout mBottom;

    /**
     * The unannotated view fields below, plus tvShort and mShortView declared further down, live
     * in infoView, the list header. onCreate looks them up by hand, and the binder's unbind does
     * not clear them.
     */
    TextView name;
    RoundedImageView avatar;
    EditText tvTitle;
    TextView tvDate;
    TextView tvCommentCount;
    Button mFollow;
    Button mSave;
    ImageView mDelete;
    ImageView mShortControl;
    LinearLayout mShortLayout;
    TextView tvViewer;
    /**
     * Set from the resource link at the end of setPlayerInfo.
     */
    String vUrl;
    /**
     * Same object as this, used where inner classes and callbacks need the activity as a Context.
     */
    NewPlayerActivity mAct;
    private View infoView;
    /**
     * Umeng social service; its SSO handler receives authorization results in onActivityResult.
     */
    public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.alvotro.vcloud");
    /**
     * Created while the activity is constructed on the UI thread; NJS callbacks post their view
     * updates through it.
     */
    private Handler handler = new Handler();
    /**
     * Current user id, read in initData; 0 means logged out. Liking, reply taps, comment deletion
     * and follow requests all check for a non-zero value.
     */
    private long uid;
    /**
     * True when publicGid is among the locally known groups; it picks between follow and unfollow
     * and sets the follow button text.
     */
    private boolean tracked;
    private ResourceInfo resourceInfo;
    /**
     * 1 when the current user has liked the resource, 0 otherwise. It is loaded with the resource
     * and flipped only after the server answers 200.
     */
    private int thumbupType = 0;
    /**
     * Uid of the resource's creator. When it equals uid the viewer owns the video: the follow
     * button is hidden, the title can be edited and any comment can be deleted.
     */
    private long creatorUid;
    /**
     * The creator's public group, which is the target of follow and unfollow requests.
     */
    private long publicGid;
    /**
     * Holds the input box's last on-screen y rather than a height; the layout listener subtracts
     * the new y from it.
     */
    private int keyboardHeight;
    /**
     * List behind the comment adapter. List position p maps to index p - 1 because infoView sits
     * at position 0. Each successful fetch replaces it with a new list.
     */
    private ArrayList<CommentInfo> commentInfos;
    private CommentListAdapter commentAdapter;
    /**
     * Created in onCreate, but held only between keepScreenOn and releaseKeepScreenOn.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Add time of the current user's like, sent back with delete_resource_thumb. It is first read
     * from the resource, then taken from the add_resource_thumb response.
     */
    private long thumbTime;
    public SharePanle sharePanle;
    /**
     * Set to 1 by doLogin, and restored from preferences in onCreate. While it is 1, onResume
     * refreshes the follow button and the input area once a uid exists.
     */
    private int fromType = 0;
    /**
     * Read only on the logged-in path when the intent carries a non-zero rid; false makes
     * dealWithTitle open the title for editing.
     */
    private boolean hasTitle = true;
    /**
     * Whether the summary view is expanded; showOrHideShortContent flips it.
     */
    private boolean shortShow = false;

    /**
     * 根据输入框位置的变化计算软键盘高度，并同步给表情面板
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compares the input box's on-screen y with the previous layout pass. When the
            // keyboard opens the box moves up, and that drop is taken as the keyboard height.
            int[] location = new int[2];
            et_sendmessage.getLocationOnScreen(location);
            int y = location[1];
            // Measured only while the emoji panel is gone, so movement caused by the panel is not
            // stored as keyboard height.
            if (mFaceLayout.getVisibility() == View.GONE) {
                // Example: the box at y 1700 before and y 900 after gives 800 px. Only a jump
                // above 200 dp (converted to px) counts, so small shifts and the negative value
                // from the keyboard closing are ignored.
                int height = keyboardHeight - y;
                if (height > StringUtils.dpTopx(mAct, 200.0F)) {
                    // The height is saved under system_inputview_height and given to the face
                    // layout so the emoji panel matches the keyboard.
                    SharePreferenceManager.getInstance(mAct).setValue("system_inputview_height", height);
                    mFaceRelative.setFaceLayoutHeight(height);
                }
            }
            // Updated on every pass so the next layout compares against this position.
            keyboardHeight = y;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_activity);
        // Binding needs the content view set above, since the generated binder looks up every
        // annotated id in it and fails on any that is missing.
        ButterKnife.bind(this);
        mAct = this;
        // Inflated without a parent. It becomes the comment list's header in initCommentView, so
        // its views exist before any data arrives.
        infoView = View.inflate(this, R.layout.player_info_layout, null);
        name = infoView.findViewById(R.id.player_name);
        avatar = (com.alvotro.ui.view.RoundedImageView) infoView.findViewById(R.id.player_head);
        tvTitle = infoView.findViewById(R.id.player_title);
        tvViewer = infoView.findViewById(R.id.player_viewer);
        tvDate = infoView.findViewById(R.id.player_date);
        tvCommentCount = infoView.findViewById(R.id.player_tv_comment);
        mFollow = infoView.findViewById(R.id.bt_follow);
        mSave = infoView.findViewById(R.id.player_title_save);
        mDelete = infoView.findViewById(R.id.player_delete_title);
        mShortControl = infoView.findViewById(R.id.player_short_control);
        mShortView = infoView.findViewById(R.id.player_short_view);
        tvShort = infoView.findViewById(R.id.player_short);
        mShortLayout = infoView.findViewById(R.id.player_short_control_layout);
        mGetGpsData = new GetGpsData(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Combines a bright-screen lock with ON_AFTER_RELEASE, which keeps the screen on briefly
        // after release. Nothing is acquired until keepScreenOn.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Lock");
        // NOSENSOR ignores device rotation; closePlayer later forces portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Focus is cleared so neither field opens the keyboard at start.
        et_sendmessage.clearFocus();
        tvTitle.clearFocus();
        // A long press on the title is how the owner starts editing it; see onLongClick.
        tvTitle.setOnLongClickListener(this);
        mFollow.setOnClickListener(this);
        llThumb.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSend.setOnClickListener(this);
        goLogin.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mShortLayout.setOnClickListener(this);
        et_sendmessage.addTextChangedListener(this);
        commentListView.setOnItemLongClickListener(this);
        commentListView.setOnItemClickListener(this);
        // Any touch on the player closes the keyboard, the emoji panel and title editing.
        // Returning false leaves the event to the player's own handling. ACTION_DOWN falls into
        // default, which only breaks.
        mAlvotroPlayerView.setOnTouchListener((view, event) -> {
            NBSEventTrace.onTouchEvent(view, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeHideView();
                default:
                    break;
            }
            return false;
        });
        // Touches on the comment list get the same handling.
        commentListView.setOnTouchListener((view, event) -> {
            NBSEventTrace.onTouchEvent(view, event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeHideView();
                default:
                    break;
            }
            return false;
        });
        // fromChat selects the path where the resource arrives as JSON in the player_data extra.
        boolean fromChat = getIntent().getBooleanExtra("fromChat", false);
        // doLogin stored fromType and rid (as int) before opening the login screen. They are read
        // here, rid as a fallback, and cleared below so a later launch does not reuse them.
        fromType = SharePreferenceManager.getInstance(mAct).getIntValue("fromType");
        long rid = SharePreferenceManager.getInstance(mAct).getIntValue("rid");
        initData(fromChat, getIntent(), rid);
        SharePreferenceManager.getInstance(mAct).clearValue("rid");
        SharePreferenceManager.getInstance(mAct).clearValue("fromType");
    }

    /**
     * Shared by both touch listeners. It dismisses the keyboard and emoji panel, restores the face
     * icon, ends title editing and hides the title delete button.
     */
    private void changeHideView() {
        hideSoft();
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            mFaceLayout.setVisibility(View.GONE);
        }
        mFaceTextView.setBackgroundResource(R.drawable.chat_face);
        // Dropping focusability ends title editing; onLongClick turns it back on for the owner.
        tvTitle.setFocusable(false);
        mDelete.setVisibility(View.GONE);
        // showShortControl reads resourceInfo, so a touch before the resource has loaded finds it
        // still null and leaves the toggle as it is.
        showShortControl();
    }

    /**
     * Only ever shows the toggle. Other code hides it: an empty summary in setPlayerInfo, title
     * editing, and typing a comment.
     */
    private void showShortControl() {
        if (resourceInfo != null && !StringUtils.isEmpty(resourceInfo.getShortContent())) {
            mShortLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideSoft() {
        et_sendmessage.setHint("输入评论");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
    }

    private void initData(boolean fromChat, Intent intent, long rid) {
        uid = NJSWrapper.getSingleton().getUid();
        // A non-zero uid shows the comment input and hides the login prompt.
        if (uid != 0) {
            mFaceRelative.setVisibility(View.VISIBLE);
            mUnLogin.setVisibility(View.GONE);
            if (fromChat) {
                // The extra holds a serialized Message whose body carries creator and content
                // objects; content is read as the ResourceInfo. No request is made for the
                // resource on this path.
                Message data = JSON.parseObject(intent.getStringExtra("player_data"), Message.class);
                setCreatorData(data);
                resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(), ResourceInfo.class);
                setPlayerInfo();
                getCommentList(resourceInfo, infoView);
                openPlayer(resourceInfo);
                addShowNum(resourceInfo.getRid());
            } else {
                // An explicit rid extra wins over the one restored from preferences. hasTitle is
                // read only in this branch; otherwise it keeps its previous value.
                long newRid = intent.getLongExtra("rid", 0L);
                if (newRid != 0) {
                    hasTitle = intent.getBooleanExtra("hasTitle", true);
                    getResourceInfo(newRid);
                } else {
                    getResourceInfo(rid);
                }
            }
        } else {
            mFaceRelative.setVisibility(View.GONE);
            mUnLogin.setVisibility(View.VISIBLE);
            // Logged-out loading uses only the intent's rid; the preference rid passed in is
            // ignored.
            long loginRid = intent.getLongExtra("rid", 0L);
            getUnLoginResource(loginRid);
        }

    }

    /**
     * Reuses this activity for a new launch. The new intent and its rid go to initData, which
     * replaces resourceInfo and reloads comments. Preferences are not read here, so the fallback
     * rid is the intent's own rid or 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean fromChat = intent.getBooleanExtra("fromChat", false);
        long rid = intent.getLongExtra("rid", 0L);
        initData(fromChat, intent, rid);
    }

    /**
     * 获取到未登录用户的资源信息和评论，然后进行界面刷新
     *
     * @param rid 资源id
     */
    private void getUnLoginResource(long rid) {
        // Logged-out path: a plain HTTP POST to get_resource_info.php on the configured PHP
        // domain, with rid and a timeout value sent as body fields.
        RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "get_resource_info.php");
        params.addBodyParameter("rid", rid + "");
        params.addBodyParameter("timeout", "6000");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("new", "onSuccess: " + s);
                // fastjson first fills what it can from the response. The same response is then
                // read as a JSONObject and copied key by key through setters, with content
                // becoming the link.
                resourceInfo = JSON.parseObject(s, ResourceInfo.class);
                JSONObject jsonObject = JSON.parseObject(s);
                resourceInfo.setLink(jsonObject.getString("content"));
                resourceInfo.setActiveViewerCount(jsonObject.getIntValue("activeViewerCount"));
                resourceInfo.setAddtime(jsonObject.getLongValue("addTime"));
                resourceInfo.setCommentCount(jsonObject.getIntValue("commentCount"));
                // The boolean isThumbuped becomes the 1/0 form that thumbupType uses.
                resourceInfo.setIs_thumbuped((jsonObject.getBoolean("isThumbuped")) ? 1 : 0);
                resourceInfo.setMedia_duration(jsonObject.getLongValue(""));
                resourceInfo.setScreenshotHeight(jsonObject.getIntValue("screenshotHeight"));
                resourceInfo.setScreenshotLink(jsonObject.getString("screenshotLink"));
                resourceInfo.setScreenshotWidth(jsonObject.getIntValue("screenshotWidth"));
                resourceInfo.setShortContent(jsonObject.getString("shortContent"));
                resourceInfo.setTag(jsonObject.getString("resourceTag"));
                resourceInfo.setThumbupAddTime(jsonObject.getLongValue("thumbupAddTime"));
                resourceInfo.setThumbupCount(jsonObject.getIntValue("thumbupCount"));
                resourceInfo.setTrackerCount(jsonObject.getIntValue("trackerCount"));
                resourceInfo.setType(jsonObject.getIntValue("resourceType"));
                resourceInfo.setViewerCount(jsonObject.getIntValue("viewerCount"));
                // Comments are requested before the header views are filled; the two steps run
                // independently.
                getCommentListUnLogin(resourceInfo, infoView);
                name.setText(resourceInfo.creator.nickname);
                String headUrl = resourceInfo.creator.avatar;
                GlideUtils.setPortraitBmp(headUrl, avatar);
                // creatorUid and publicGid must be set before setPlayerInfo, which uses them for
                // the follow button. Likewise, name is set before dealWithTitle may read it for a
                // default title.
                creatorUid = resourceInfo.creator.uid;
                publicGid = resourceInfo.creator.publicGroupId;
                setPlayerInfo();
                openPlayer(resourceInfo);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On failure only a load-error toast shows, and resourceInfo keeps its previous
                // value.
                ToastUtil.ToastMessage(mAct, R.string.video_load_error);
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.d("new", "onSuccess:cancle ");
            }

            @Override
            public void onFinished() {
                Log.d("new", "onSuccess finish");
            }
        });
    }

    /**
     * 获取未登录用户的评论列表
     *
     * @param resourceInfo 资源信息
     * @param infoView     评论内容的view
     */
    private void getCommentListUnLogin(ResourceInfo resourceInfo, View infoView) {
        RequestParams params = new RequestParams(ConfigurationFactory.getConfiguration().getPhpDomain() + "get_resource_comment.php");
        // Requests comments from time 0 up to now, starting at cid 0, with up to 1000 rows against
        // 20 on the logged-in path.
        params.addBodyParameter("start_time", "0");
        params.addBodyParameter("end_time", "" + System.currentTimeMillis());
        params.addBodyParameter("start_cid", "0");
        params.addBodyParameter("rid", "" + resourceInfo.getRid());
        params.addBodyParameter("rowCount", "1000");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                List<UnLoginComment> list = JSON.parseArray(s, UnLoginComment.class);
                commentInfos = new ArrayList<>();
                // Converts each UnLoginComment to the CommentInfo the adapter shows. operator
                // becomes creator, and replyer, time, cid, content and status are copied.
                for (UnLoginComment uc : list) {
                    CommentInfo info = new CommentInfo();
                    info.creator = new CommentInfo.CreatorBean();
                    info.replyer = new CommentInfo.ReplyerBean();
                    info.add_time = uc.addTime;
                    info.replyer.nickname = uc.replyer.nickname;
                    info.replyer.uid = uc.replyer.uid;
                    info.creator.uid = uc.operator.uid;
                    info.creator.avatar = uc.operator.avatar;
                    info.creator.nickname = uc.operator.nickname;
                    info.cid = uc.cid;
                    info.content = uc.content;
                    info.status = uc.status;
                    commentInfos.add(info);
                }
                // Reversed like the logged-in list, so both paths show comments in the same order.
                Collections.reverse(commentInfos);
                initCommentView(commentInfos, infoView);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.ToastMessage(mAct, R.string.connet_error);
                // Leaves an empty list when no fetch has succeeded, so later reads of commentInfos
                // find a list.
                if (commentInfos == null) {
                    commentInfos = new ArrayList<>();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void setPlayerInfo() {
        // Fills the header and bottom bar from resourceInfo, creatorUid, publicGid and name, which
        // every caller sets first. tracked is recomputed before the follow button reads it.
        getWhetherTracked(publicGid);
        dealWithFollowButton();
        thumbupType = resourceInfo.getIs_thumbuped();
        // Starts from the resource's own like count.
        int thumbs = resourceInfo.getThumbupCount();
        // Liked: the count stays visible and the filled icon shows. Not liked: the count hides
        // only when it is 0.
        if (thumbupType == 1) {
            thumbCounts.setVisibility(View.VISIBLE);
            mThumb.setImageResource(R.drawable.thumb_after);
        } else {
            if (thumbs == 0)
                thumbCounts.setVisibility(View.GONE);
            mThumb.setImageResource(R.drawable.thumb_before);
        }
        mAlvotroPlayerView.updateThumbImg();
        thumbCounts.setText("" + thumbs);
        // dateToString2 formats addtime, and the suffix marks it as the publish time.
        String date = StringUtils.dateToString2(resourceInfo.getAddtime()) + " 发布";

        tvDate.setText(date);
        // A non-empty summary gets a prefix in the summary view; an empty one hides the expand
        // toggle.
        if (!StringUtils.isEmpty(resourceInfo.getShortContent())) {
            tvShort.setText("简介：" + resourceInfo.getShortContent());
        } else {
            mShortLayout.setVisibility(View.GONE);
        }
        tvTitle.setText(resourceInfo.getTitle());
        // Runs after the title text is set, so an empty title can be replaced by a default built
        // from the creator's name.
        dealWithTitle();
        thumbTime = resourceInfo.getThumbupAddTime();
        setPlayerViewer();
        thumbCounts.setText(String.valueOf(resourceInfo.getThumbupCount()));
        // Counts above 99 are shown as "99+". notifyThumbChange, the send-button path and
        // afterTextChanged all read this text through shownThumbCount.
        if (resourceInfo.getThumbupCount() > 99) {
            thumbCounts.setText("99+");
        }
        tvCommentCount.setText(String.valueOf(resourceInfo.getCommentCount()));
        // A zero count hides the number whatever the liked state chosen above.
        if (resourceInfo.getThumbupCount() == 0) {
            thumbCounts.setVisibility(View.GONE);
        }
        vUrl = resourceInfo.getLink();
    }

    /**
     * Runs on every resource load from setPlayerInfo, passing the current uid and this rid to the
     * controller with three callbacks.
     */
    private void setPlayerViewer() {
        NJSWrapper.getSingleton().getController().openResourceNotificationForHasResult(NJSWrapper.getSingleton().getUid(),
                resourceInfo.getRid(), new com.alvotro.njs.Callback() {
                    @Override
                    public void call(Object err, Message data) {
                        if (data.getCode() == 200) {
                        }
                    }
                }, new com.alvotro.njs.Callback() {
                    @Override
                    public void call(Object err, Message data) {
                        if (data.getCode() == 200) {
                        }
                    }
                }, new com.alvotro.njs.Callback() {
                    @Override
                    public void call(Object err, Message data) {
                        if (data.getCode() == 200) {
                        }
                    }
                });
    }

    /**
     * set the content for the message head (the name , avatar)
     * 拿到创建者用户信息
     *
     * @param data Message 可以从里面拿到创建者的信息
     */
    private void setCreatorData(Message data) {
        // The chat and NJS payloads nest the creator under body.creator with a snake_case
        // public_group_id. The HTTP path instead reads creator.publicGroupId from ResourceInfo.
        name.setText(data.getBody().getJSONObject("creator").getString("nickname"));
        String headUrl = data.getBody().getJSONObject("creator").getString("avatar");
        GlideUtils.setPortraitBmp(headUrl, avatar);
        creatorUid = data.getBody().getJSONObject("creator").getLongValue("uid");
        publicGid = data.getBody().getJSONObject("creator").getLongValue("public_group_id");
    }

    /**
     * 根据rid先获取资源信息，再获取评论并刷新界面
     *
     * @param rid resourceId
     */
    private void getResourceInfo(long rid) {
        // Logged-in path over the NJS connection; the request carries uid and rid.
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("rid", rid);
        NJSWrapper.getSingleton().emitToNode("get_resource_info", json, new com.alvotro.njs.NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (data.getCode() == 200) {
                    // The comment fetch starts straight from the callback; only view work is
                    // posted to handler.
                    resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(), ResourceInfo.class);
                    getCommentList(resourceInfo, infoView);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // setCreatorData runs before setPlayerInfo because the follow button
                            // needs creatorUid and publicGid, and the default title reads name.
                            setCreatorData(data);
                            setPlayerInfo();
                            openPlayer(resourceInfo);
                            addShowNum(resourceInfo.getRid());
                        }
                    });
                } else if (data.getCode() == 404) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ToastMessage(mAct, R.string.video_deleted);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ToastMessage(mAct, R.string.video_load_error);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加入观看，并刷新观看人数
     */
    private void addShowNum(long rid) {
        // Registers the current user as a watcher of rid. A null callback value is ignored;
        // otherwise viewer_count is shown in tvViewer on the UI thread.
        WatcherBiz.getIns().joinLive(NJSWrapper.getSingleton().getUid(), rid, new com.alvotro.util.Callback() {
            @Override
            public void onCallback(Object pValue) {
                if (pValue != null) {
                    MessageBodyBean.MessageContent onLiveMessage = (MessageBodyBean.MessageContent) pValue;
                    final MessageBodyBean.MessageContent content = (MessageBodyBean.MessageContent) pValue;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvViewer.setText("观看人数 ：" + onLiveMessage.viewer_count);

                        }
                    });
                }
            }
        }, null, false);
    }

    /**
     * 设置视频标题，标题为空时使用默认标题
     * 没有标题时编辑框获取焦点并打开键盘
     */
    private void dealWithTitle() {
        // An empty title becomes the trimmed nickname text followed by 的视频, so name must already
        // be set.
        if (StringUtils.isEmpty(resourceInfo.getTitle())) {
            tvTitle.setText(name.getText().toString().trim() + "的视频");
        }
        if (!hasTitle) {
            tvTitle.requestFocus();
            // After 1000 ms the keyboard opens on the title and the delete button shows, with the
            // summary toggle hidden while editing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvTitle, 0);
                    mDelete.setVisibility(View.VISIBLE);
                    mShortLayout.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            // Otherwise the title stays unfocusable until the owner long-presses it.
            tvTitle.setFocusable(false);
        }

        // Registered after the title text is set, so the text set by this call does not trigger
        // this watcher. Later edits hide delete and show save.
        tvTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mDelete.setVisibility(View.GONE);
                mSave.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dealWithFollowButton() {
        // The owner never sees the follow button. It is not shown again here, only by onResume
        // after login or by changeToHalf.
        if (creatorUid == uid) {
            mFollow.setVisibility(View.GONE);
        }
        // The button text follows tracked, which callers recompute or set before calling.
        if (tracked) {
            mFollow.setText("已关注");
        } else {
            mFollow.setText("关注");
        }
    }

    /**
     * Sets tracked to whether the group is in the local list.
     */
    private void getWhetherTracked(long gid) {
        tracked = false;
        List<Group> allGroups = NJSWrapper.getSingleton().getController().getAllGroups();
        // An empty group list leaves tracked false.
        for (Group g : allGroups) {
            if (gid == g.getGid()) {
                tracked = true;
                break;
            }
        }
    }

    /**
     * The header is added only once, on the first call. Later calls give the list view an adapter
     * over the latest list.
     */
    private void initCommentView(List comments, View infoView) {
        if (commentAdapter == null) {
            commentAdapter = new CommentListAdapter(mAct, comments);
            // On older Android versions ListView needs the header added before setAdapter. Adding
            // it only on the first call keeps a single header.
            commentListView.addHeaderView(infoView);
            commentListView.setAdapter(commentAdapter);
        } else {
            // A fetch that replaced commentInfos with a new list gets an adapter over that list.
            commentAdapter = new CommentListAdapter(mAct, comments);
            commentListView.setAdapter(commentAdapter);
            // The new adapter already reflects the list; notifyDataSetChanged runs only when the
            // list has items.
            if (comments != null && comments.size() > 0) {
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openPlayer(final ResourceInfo data) {
        // The video counts as vertical when the screenshot is taller than wide. For example, 720 x
        // 1280 is vertical, 1280 x 720 is horizontal, and equal sides count as horizontal.
        mAlvotroPlayerView.setIsVertical(data.getScreenshotHeight() > data.getScreenshotWidth());
        mAlvotroPlayerView.setPlayerData(data);
        // rid is narrowed to int. tag must be numeric text, since Integer.parseInt throws
        // NumberFormatException otherwise.
        mAlvotroPlayerView.setShareData((int) data.getRid(), data.getFile_size(), data.getScreenshotLink(), data.getTitle(), data.getType(), Integer.parseInt(data.getTag()), data.getDuration());
    }

    /**
     * Public entry into full screen: hides the follow button and bottom bar and sets the
     * fullscreen window flag.
     */
    public void changeToFull() {
        mFollow.setVisibility(View.GONE);
        mBottom.setVisibility(View.GONE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverses changeToFull, showing the follow button and bottom bar again.
     */
    public void changeToHalf() {
        mFollow.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the fullscreen bit, leaving the other window flags as they are.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }


    /**
     * set the screen can't sleep
     * 让屏幕保持常亮模式，不会变黑屏或者待机睡眠
     */
    public void keepScreenOn() {
        // The lock is not reference counted, so one releaseKeepScreenOn undoes any number of
        // acquires.
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape enters full screen and portrait leaves it; other orientation values change
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toggleFullScreen(false);
        }
    }


    /**
     * Unlike changeToFull and changeToHalf, this leaves the follow button alone. When leaving full
     * screen for a logged-in user it keeps the login prompt hidden.
     */
    private void toggleFullScreen(boolean isFull) {
        if (isFull) {
            mBottom.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mBottom.setVisibility(View.VISIBLE);
            if (uid != 0) {
                mUnLogin.setVisibility(View.GONE);
            }
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
        }
    }


    /**
     * release the screen sleept
     */
    public void releaseKeepScreenOn() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * release the resource of the player and reset the screen orentation to be usual one
     */
    public void closePlayer() {
        // Nulling the field makes onResume, onPause and onBackPressed skip the player afterwards,
        // and a second call does nothing.
        if (mAlvotroPlayerView != null) {
            // 在关闭播放的时候，就要把屏幕方向设定为竖直方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mAlvotroPlayerView.stopPlay();
            mAlvotroPlayerView = null;
        }
    }

    /**
     * 依次关闭表情面板、分享面板；播放器允许返回时关闭播放并退出界面
     */
    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the emoji panel first, then the share panel, then the
        // player if it allows going back. When isCanBack is false the press is swallowed.
        if (mFaceLayout.getVisibility() == View.VISIBLE) {
            mFaceLayout.setVisibility(View.GONE);
            mFaceTextView.setBackgroundResource(R.drawable.chat_face);
        } else if (sharePanle != null && sharePanle.rootPanel.getVisibility() == View.VISIBLE) {
            // Visibility is checked on rootPanel, but shareStub is what gets hidden.
            sharePanle.shareStub.setVisibility(View.GONE);

        } else if (mAlvotroPlayerView != null) {
            boolean canBack = mAlvotroPlayerView.isCanBack();
            if (canBack) {
                closePlayer();
                finish();
            }
        } else {
            // With the player already closed, back finishes directly.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fromType 1 means doLogin sent the user to log in. If a uid now exists, the follow state
        // is re-read and the comment input replaces the login prompt.
        if ((NJSWrapper.getSingleton().getUid() != 0) && fromType == 1) {
            mFollow.setVisibility(View.VISIBLE);
            getWhetherTracked(publicGid);
            dealWithFollowButton();
            mFaceRelative.setVisibility(View.VISIBLE);
            mUnLogin.setVisibility(View.GONE);
        }
        if (mAlvotroPlayerView != null) {
            mAlvotroPlayerView.onResume();
        }
        // MobclickAgent onResume and onPause are paired per activity for Umeng session tracking.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        // The player pauses before super.onPause.
        if (mAlvotroPlayerView != null) {
            mAlvotroPlayerView.onPause();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * 获取评论列表信息
     *
     * @param pData 资源信息
     */
    public void getCommentList(ResourceInfo pData, final View infoView) {
        // Logged-in comment fetch: up to 20 comments from time 0 to now, starting at cid 0.
        JSONObject json = new JSONObject();
        json.put("start_time", 0);
        json.put("end_time", System.currentTimeMillis());
        json.put("start_cid", 0);
        json.put("rid", pData.getRid());
        json.put("is_reserved", false);
        json.put("rowCount", 20);

        NJSWrapper.getSingleton().emitToNode("get_resource_comments", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (data.getCode() == 200) {
                    // The comments field is read as a string and parsed into CommentInfo objects.
                    String history = data.getBody().getString("comments");
                    List<CommentInfo> list = JSON.parseArray(history, CommentInfo.class);
                    // A fresh list replaces the old one, which is why initCommentView builds a new
                    // adapter on reloads.
                    commentInfos = new ArrayList<>();
                    commentInfos.addAll(list);
                    Collections.reverse(commentInfos);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initCommentView(commentInfos, infoView);
                        }
                    });
                } else {
                    // On failure commentInfos becomes empty so later reads find a list, and a
                    // connection-error toast shows.
                    commentInfos = new ArrayList<CommentInfo>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ToastMessage(mAct, R.string.connet_error);
                        }
                    });
                }
            }
        });
    }


    /**
     * List position of the comment being replied to; 0 means a plain comment, since position 0 is
     * the header. onItemClick sets it and a successful addComment resets it.
     */
    private int pos;
    TextView tvShort;
    LinearLayout mShortView;

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.bt_send://发送评论
                // Trimmed before the emptiness check, so whitespace-only text is refused.
                String content = et_sendmessage.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.ToastMessage(mAct, "不能发送空评论");
                } else {
                    // pos decides whether this is a reply. The box is cleared at once, before the
                    // server answers.
                    addComment(content, pos);
                    et_sendmessage.setText("");
                    // A capped "99+" text is read as the resource's count.
                    int thumbs = shownThumbCount();
                    if (thumbs == 0)
                        thumbCounts.setVisibility(View.GONE);
                    mFaceLayout.setVisibility(View.GONE);
                    mFaceTextView.setBackgroundResource(R.drawable.chat_face);
                    hideSoft();
                }
                break;
            case R.id.tv_login:
                doLogin();
                break;
            case R.id.ll_thumb:
                thumbClick();
                break;
            case R.id.player_share:
                showSharePanel();
                break;
            case R.id.bt_follow:
                // When logged out, doLogin opens the login screen; the follow calls below then do
                // nothing because they check uid themselves.
                if (uid == 0) {
                    doLogin();
                }
                if (tracked) {
                    unFollowVideoOwner();
                } else {
                    followVideoOwner();
                }
                break;
            case R.id.player_delete_title:
                tvTitle.setText("");
                break;
            case R.id.player_title_save:
                updateTitle();
                break;
            case R.id.player_short_control_layout:
                // Falls through into default, which only breaks.
                showOrHideShortContent();
            default:
                break;
        }
    }

    private void showOrHideShortContent() {
        // Expanding shows the summary and turns the arrow 180 degrees; collapsing restores 0.
        if (shortShow) {
            mShortView.setVisibility(View.GONE);
            mShortControl.setRotation(0);
            shortShow = false;
        } else {
            mShortView.setVisibility(View.VISIBLE);
            mShortControl.setRotation(180);
            shortShow = true;
        }
    }

    private void updateTitle() {
        String title = tvTitle.getText().toString().trim();
        // An empty or whitespace-only title is refused with a toast, and editing continues.
        if (StringUtils.isEmpty(title)) {
            ToastUtil.ToastMessage(mAct, "标题不能为空");
        } else {
            mSave.setVisibility(View.GONE);
            showShortControl();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tvTitle.getWindowToken(), 0);
            tvTitle.clearFocus();
            JSONObject json = new JSONObject();
            // The new title is written into resourceInfo first, and the whole resource is sent
            // with mask 0x10. The reply callback does nothing.
            resourceInfo.setTitle(title);
            json.put("resource", resourceInfo);
            json.put("mask", 0x10);
            NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                @Override
                public void call(Object err, Message data) {

                }
            }).send("update_resource", json);
            tvTitle.setFocusable(false);
        }
    }

    private void doLogin() {
        // rid stays 0 when no resource has loaded, and it is narrowed to int for preferences.
        int rid = 0;
        if (resourceInfo != null) {
            rid = (int) resourceInfo.getRid();
        }
        // Saved to preferences as well as the intent, so a recreated activity's onCreate can
        // reload the same resource. fromType 1 also makes onResume refresh the UI after login.
        SharePreferenceManager.getInstance(mAct).setValue("rid", rid);
        SharePreferenceManager.getInstance(mAct).setValue("fromType", 1);
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("rid", (long) rid);
        i.putExtra("fromType", 1);
        fromType = 1;
        startActivity(i);
    }

    private void doShare() {
        // Closes the keyboard, then copies the resource's share fields into ShareData. tag goes
        // through Integer.parseInt and tags through JSON.
        hideSoft();
        ShareData sd = new ShareData();
        sd.screenshotLink = resourceInfo.getScreenshotLink();
        sd.type = resourceInfo.getType();
        sd.thumbUrl = resourceInfo.getScreenshotLink();
        sd.duration = resourceInfo.getDuration();
        sd.content = resourceInfo.getShortContent();
        sd.fileSize = resourceInfo.getFile_size();
        sd.height = resourceInfo.getScreenshotHeight();
        sd.width = resourceInfo.getScreenshotWidth();
        sd.mediaUrl = resourceInfo.getLink();
        sd.rid = resourceInfo.getRid();
        sd.tag = Integer.parseInt(resourceInfo.getTag());
        sd.title = resourceInfo.getTitle();
        sd.tags = JSON.toJSONString(resourceInfo.getTags());
        ShareUtils.getInstance(this).postShare(this, sd);
    }

    //已登录时发送点赞或者取消点赞
    public void thumbClick() {
        // Logged-out taps do nothing, and a tap is ignored while the resource is still loading.
        if (uid != 0 && resourceInfo != null) {
            // 0 sends a like; any other value removes it.
            if (thumbupType == 0) {
                addThumb();
            } else {
                removeThumb();
            }
        }
    }

    //删除点赞
    public void removeThumb() {
        // thumbTime is sent as add_time with rid and resource type. State and UI change only on a
        // 200 reply.
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("rid", resourceInfo.getRid());
        json.put("thumb_type", 0);
        json.put("add_time", thumbTime);
        json.put("resource_type", resourceInfo.getType());
        NJSWrapper.getSingleton().emitToNode("delete_resource_thumb", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (data.getCode() == 200) {
                    // Flipped on the callback thread before notifyThumbChange, which reads it,
                    // runs on the UI thread.
                    thumbupType = 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyThumbChange();
                        }
                    });
                }
            }
        });
    }

    //增加点赞
    public void addThumb() {
        // thumbTime later comes from the response's add_time, not from the value sent here.
        JSONObject json = new JSONObject();
        json.put("uid", creatorUid);
        json.put("rid", resourceInfo.getRid());
        json.put("thumb_type", 0);
        json.put("resource_type", resourceInfo.getType());
        json.put("add_time", SystemClock.currentThreadTimeMillis());
        NJSWrapper.getSingleton().emitToNode("add_resource_thumb", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {

                if (data.getCode() == 200) {
                    thumbTime = data.getBody().getLongValue("add_time");
                    // Set before posting, so notifyThumbChange sees the liked state and adds one.
                    thumbupType = 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyThumbChange();
                        }
                    });
                }
            }
        });
    }

    /**
     * 关注视频拥有者
     */
    private void followVideoOwner() {
        // Logged-out taps send nothing.
        if (uid != 0) {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("gid", publicGid);
            NJSWrapper.getSingleton().emitToNode("track_group", json, new NJSRequestCallback() {
                @Override
                public void call(Object err, Message data) {
                    if (data.getCode() == 200) {
                        tracked = true;
                        data.getBody().getIntValue("tracker_count");
                        // Adds the gid to the local group list, so getWhetherTracked finds it on
                        // the next check, such as in onResume.
                        NJSWrapper.getSingleton().getController().addLatestGroup(publicGid);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dealWithFollowButton();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 取消关注
     */
    private void unFollowVideoOwner() {
        if (uid != 0) {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("gid", publicGid);
            NJSWrapper.getSingleton().emitToNode("remove_group_tracking", json, new NJSRequestCallback() {
                @Override
                public void call(Object err, Message data) {
                    if (data.getCode() == 200) {
                        tracked = false;
                        // Removing the gid locally keeps getWhetherTracked in step with the
                        // server.
                        NJSWrapper.getSingleton().getController().deleteGroup(publicGid);
                        data.getBody().getIntValue("tracker_count");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dealWithFollowButton();
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Exposes the like state (1 liked, 0 not) to other code.
     */
    public int getThumbupType() {
        return thumbupType;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs on every change in the comment box, including the clear after sending. Any edit
        // hides the summary toggle until a touch calls showShortControl.
        mShortLayout.setVisibility(View.GONE);

        // Non-empty text swaps like, count and share for the send button; empty text swaps them
        // back.
        if (et_sendmessage.getText().length() > 0) {
            mSend.setVisibility(View.VISIBLE);
            mThumb.setVisibility(View.GONE);
            thumbCounts.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
        } else {
            mSend.setVisibility(View.GONE);
            mThumb.setVisibility(View.VISIBLE);
            thumbCounts.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
            // A capped "99+" text is read as the resource's count.
            int thumbs = shownThumbCount();
            if (thumbs == 0)
                thumbCounts.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a 200 reply has flipped thumbupType, and moves the shown count by one. Example:
     * shown 5, a like gives 6, and unliking from 6 gives 5. With "99+" and a stored count of 150,
     * a like gives 151, still shown as "99+".
     */
    public void notifyThumbChange() {
        int thumbs = shownThumbCount();
        if (uid != 0) {
            if (thumbupType == 1) {
                thumbs++;
                thumbCounts.setVisibility(View.VISIBLE);
                mThumb.setImageResource(R.drawable.thumb_after);
            } else {
                // Hides the number both before and after the decrement when it is 0; for example,
                // unliking at 1 leaves 0 and hides it.
                if (thumbs == 0)
                    thumbCounts.setVisibility(View.GONE);
                thumbs--;
                if (thumbs == 0)
                    thumbCounts.setVisibility(View.GONE);
                mThumb.setImageResource(R.drawable.thumb_before);
            }
            mAlvotroPlayerView.updateThumbImg();
            // Storing the new total keeps shownThumbCount right once the text is capped.
            resourceInfo.setThumbupCount(thumbs);
            thumbCounts.setText(thumbs > 99 ? "99+" : "" + thumbs);
        }
    }

    /**
     * Reads the like count shown, taking the resource's count when the text is capped as "99+".
     */
    private int shownThumbCount() {
        String text = thumbCounts.getText().toString().trim();
        // Any text other than digits or "99+" makes parseInt throw NumberFormatException.
        return "99+".equals(text) ? resourceInfo.getThumbupCount() : Integer.parseInt(text);
    }

    /**
     * 长按评论进行删除行为
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Logged-out users and the header at position 0 get nothing. Returning true consumes the
        // long press, so onItemClick does not also run.
        if (uid != 0) {
            if (position != 0) {
                final Dialog dialog = new Dialog(mAct, R.style.message_longclick);
                View v = LayoutInflater.from(mAct).inflate(R.layout.player_delete_layout, null);
                TextView tvDel = v.findViewById(R.id.comment_longclick_delete);

                // The video owner may delete any comment, others only their own. For someone
                // else's comment the method returns before any dialog is shown.
                if (uid == creatorUid) {
                    tvDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            // position - 1 maps the list position to commentInfos, skipping the
                            // header.
                            deleteComment(commentInfos.get(position - 1));
                            dialog.dismiss();
                        }
                    });
                } else {
                    if (commentInfos.get(position - 1).creator.uid != uid) {
                        return true;
                    } else {
                        tvDel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTrace.onClickEvent(v);
                                deleteComment(commentInfos.get(position - 1));
                                dialog.dismiss();
                            }
                        });
                    }
                }
                dialog.setContentView(v);
                dialog.show();
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping someone else's comment starts a reply: pos is stored, the hint shows @ plus
        // their nickname and the keyboard opens. The user's own comments and the header are
        // ignored.
        if (uid != 0) {
            if (position != 0) {
                if (commentInfos.get(position - 1).creator.uid != uid) {
                    pos = position;
                    et_sendmessage.requestFocus();
                    et_sendmessage.setHint("@" + commentInfos.get(position - 1).creator.nickname);

                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_sendmessage, 0);
                }

            }
        }
    }

    private void addComment(final String content, final int position) {
        final CommentInfo info = new CommentInfo();
        JSONObject json = new JSONObject();
        json.put("rid", resourceInfo.getRid());
        json.put("content", content);
        json.put("resource_owner_id", creatorUid);
        // replyId carries the uid of the replied comment's creator, and it is sent only when pos
        // is non-zero.
        if (position != 0) {
            json.put("replyId", commentInfos.get(position - 1).creator.uid);
        }

        NJSWrapper.getSingleton().emitToNode("add_resource_comment", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                try {
                    // A 200 reply whose body text contains fromRedis adds nothing locally.
                    if (data.getCode() == 200 && !data.getBody().toString().contains("fromRedis")) {
                        CommentInfo info = new CommentInfo();
                        info.replyer = new CommentInfo.ReplyerBean();
                        info.creator = new CommentInfo.CreatorBean();
                        // The local copy takes cid and add_time from the reply and the author from
                        // the logged-in user.
                        info.cid = data.getBody().getLongValue("cid");
                        info.creator.avatar = NJSWrapper.getSingleton().getUser().getAvatar();
                        info.creator.nickname = NJSWrapper.getSingleton().getUser().getNickname();
                        info.creator.uid = NJSWrapper.getSingleton().getUid();
                        info.add_time = data.getBody().getLongValue("add_time");
                        info.content = content;
                        if (position != 0) {
                            info.replyer.uid = commentInfos.get(position - 1).creator.uid;
                            info.replyer.nickname = commentInfos.get(position - 1).creator.nickname;
                        }
                        // pos resets so the next send is a plain comment.
                        pos = 0;
                        // RESULT_OK tells a caller that started this screen for a result that a
                        // comment was added.
                        setResult(RESULT_OK);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Inserted at index 0, so the new comment appears directly under
                                // the header. The count becomes the local list size; for example,
                                // 20 loaded plus 1 new shows 21.
                                commentInfos.add(0, info);
                                commentAdapter.notifyDataSetChanged();
                                tvCommentCount.setText("" + commentInfos.size());
                                mAlvotroPlayerView.addOneComment();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building the comment is printed, and the comment is not
                    // added.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 删除评论
     *
     * @param commentInfo 评论信息
     */
    private void deleteComment(final CommentInfo commentInfo) {
        // resource_owner_id here is the comment author's uid, while operator_uid is the viewer.
        JSONObject json = new JSONObject();
        json.put("cid", commentInfo.cid);
        json.put("add_time", commentInfo.add_time);
        json.put("operator_uid", uid);
        json.put("rid", resourceInfo.getRid());
        json.put("resource_owner_id", commentInfo.creator.uid);
        NJSWrapper.getSingleton().emitToNode("delete_resource_comment", json, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (data.getCode() == 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On 200 the same object taken from commentInfos is removed, and the
                            // count is re-read from the list size.
                            commentInfos.remove(commentInfo);
                            commentAdapter.notifyDataSetChanged();
                            tvCommentCount.setText("" + commentInfos.size());
                        }
                    });
                }
            }
        });
    }

    public void registeNotification() {
        NJSWrapper.getSingleton().emitToNode("receive_notification", new JSONObject(), new com.alvotro.njs.NJSRequestCallback() {
            @Override
            public void call(Object err, com.alvotro.njs.Message data) {
                if (data.getCode() == 200) {
                    JSONObject newMessage = data.getBody().getJSONObject("chatmessage");
                    ChatMessage newChatMessage = JSON.parseObject(String.valueOf(newMessage), ChatMessage.class);
                    if (newChatMessage.getType() == 35) {
                        String content = newChatMessage.getContent();
                    }
                }
            }
        });
    }

    /**
     * 长按标题进行修改
     * 标题当前是视频拥有者的，则可以修改
     */
    @Override
    public boolean onLongClick(View v) {
        // Only the owner can edit. After focus, the keyboard opens after 500 ms, the delete button
        // shows and the summary toggle hides. Returning true consumes the long press.
        if (creatorUid == uid) {
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
            tvTitle.requestFocus();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvTitle, 0);
                    mDelete.setVisibility(View.VISIBLE);
                    mShortLayout.setVisibility(View.GONE);
                }
            }, 500);
        }
        return true;
    }

    @Override
    public void shareToPlatform(int kind) {
        // Needs sharePanle from showSharePanel. Share data combines the resource link, rid, title,
        // joined groups and screenshot, and the panel is dismissed afterwards.
        List<Group> groups = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
        ShareData shareData = LiveBiz.getIns().getShareData(resourceInfo.getLink(), resourceInfo.getRid(), resourceInfo.getTitle(), groups, resourceInfo.getScreenshotLink());
        shareData.screenshotLink = resourceInfo.getScreenshotLink();
        LiveBiz.getIns().doShareForLiveAndWatchLive(shareData, kind, this, sharePanle.alvotroShareRootView, handler);
        sharePanle.dismissSharePanelBottom();
    }

    public void showSharePanel() {
        // Created once and reused; init and showSharePanel run on every call.
        if (sharePanle == null) {
            sharePanle = new SharePanle(this, true);
        }
        sharePanle.init();
        sharePanle.setDefaultBackground();
        sharePanle.showSharePanel(false);
    }

    @Override
    public void shareToGroup(List<Long> gids) {
        // A null or empty gid list only dismisses the panel.
        if (gids != null && !gids.isEmpty()) {
            List<Group> groups = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
            ShareData shareData = LiveBiz.getIns().getShareData(resourceInfo.getLink(), resourceInfo.getRid(), resourceInfo.getTitle(), groups, resourceInfo.getScreenshotLink());
            top.ShareResource(resourceInfo.getLink(), gids,
                    resourceInfo.getFile_size(),
                    resourceInfo.getRid(),
                    resourceInfo.getType(),
                    resourceInfo.getTitle(),
                    shareData.screenshotLink,
                    3,
                    resourceInfo.getDuration(),
                    shareData.tags, shareData.chatMessage,
                    resourceInfo.getWidth(),
                    resourceInfo.getHeight(), "");
        }
        sharePanle.dismissSharePanelBottom();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 使用SSO授权必须添加如下代码
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
