/*
 * Controls the watch overlay, which is inflated from its stub on construction. One click listener
 * serves twelve controls and forwards most of them to WatcherActivity, handling locally only the
 * panel toggles, the like icon and the mute icon. Incoming live messages go through addMessage:
 * messages with comments fill a list whose adapter is made on the first one, likes play hearts,
 * and join or leave messages edit the viewer strip. That strip's adapter is created on first use
 * by addWatchers, addWatcher or removeWatcher. Its scroll listener asks the activity for further
 * pages, and the performer's uid is filtered out of every addition.
 */
package com.alvotro.viewcontrollers.watcher;

import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.ui.adapter.LiveMessageAdapter;
import com.alvotro.ui.adapter.WatcherListAdapter;
import com.alvotro.ui.view.LikesLayout;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.util.Callback;
import com.alvotro.util.GlideUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of the watch screen: performer, title, viewers, comments and likes, and the actions
 * (like, comment, share, mute, interaction, report, leave). The stub "watching_live_pannel" is
 * inflated by the constructor.
 */
public class WatchLivePanel {

    public WatcherActivity rootActivity;
    public Handler handler;
    public ViewStub stub;
    /**
     * The performer's uid, used to keep the performer out of the viewer list.
     */
    private long creatorUid;
    /**
     * A value of 1 hides the interaction button; any other value leaves it shown.
     */
    private int disableInteract;
    private RoundedImageView creatorAvatar;
    private TextView creatorName;
    private TextView liveTitle;
    private TextView liveAudienceNum;
    private RecyclerView audienceIcon;
    private ListView messageListView;
    private ImageView likesImage;
    private ImageView closeVoiceImage;
    private ImageView switchCameraImage;
    private TextView interaction;
    private View firstActionPanel;
    private View secondActionPanel;
    private View sendMessagePanel;
    private EditText messageImput;
    private LikesLayout likesLayout;
    /**
     * Stays null until the first message with comments arrives, and is then built over
     * messagesList.
     */
    private LiveMessageAdapter adapter;
    /**
     * Created lazily by initWatcherAdapter and kept for the life of the panel.
     */
    public WatcherListAdapter watcherListAdapter;
    /**
     * Backing list handed to LiveMessageAdapter. Only the first comment message is added here
     * directly; later ones go through adapter.addMessage.
     */
    public List<MessageBodyBean.OnLiveMessage> messagesList = new ArrayList<>();
    public View.OnClickListener onWatchingClickListener;

    public WatchLivePanel(WatcherActivity activity, Handler handler, String avatar, String name, long uid,
                          boolean likes, int disableInteract) {
        this.rootActivity = activity;
        this.handler = handler;
        this.creatorUid = uid;
        this.disableInteract = disableInteract;
        // show must run first, because updateInfo writes into the views it finds.
        show();
        updateInfo(avatar, name, likes);
    }

    private void show() {
        stub = (ViewStub) findViewById(R.id.watching_live_pannel);
        stub.inflate();
        creatorAvatar = (RoundedImageView) findViewById(R.id.iv_creater_avatar);
        creatorName = (TextView) findViewById(R.id.live_creator_name_tv);
        liveTitle = (TextView) findViewById(R.id.live_title_tv);
        liveAudienceNum = (TextView) findViewById(R.id.live_audience_num_tv);
        audienceIcon = (RecyclerView) findViewById(R.id.rv_audience);
        messageListView = (ListView) findViewById(R.id.lv_interact);
        likesImage = (ImageView) findViewById(R.id.iv_likes);
        closeVoiceImage = (ImageView) findViewById(R.id.iv_close_voice);
        switchCameraImage = (ImageView) findViewById(R.id.iv_swith_camera);
        interaction = (TextView) findViewById(R.id.iv_interaction);
        firstActionPanel = (View) findViewById(R.id.rl_first_action_panel);
        secondActionPanel = (View) findViewById(R.id.rl_second_action_panel);
        sendMessagePanel = (View) findViewById(R.id.rl_send_message);
        messageImput = (EditText) findViewById(R.id.et_send_message_imput);
        likesLayout = (LikesLayout) findViewById(R.id.ll_likes_layout);
        // 禁止互动的直播不显示互动按钮
        if (disableInteract == 1) {
            interaction.setVisibility(View.GONE);
        }
        setOnWatchingClickListener();
    }

    public void dismiss() {
        // After inflation, ViewStub.setVisibility applies to the inflated layout, so this hides
        // the whole overlay.
        stub.setVisibility(View.GONE);
    }

    public Object findViewById(int id) {
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }

    private void setOnWatchingClickListener() {
        onWatchingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (v == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.iv_cancel_live_in_doing_live:
                        rootActivity.close();
                        break;
                    case R.id.iv_share:
                        rootActivity.showSharePanel();
                        break;
                    case R.id.iv_likes:
                        likes(v);
                        break;
                    case R.id.iv_close_voice:
                        // closeVoice returns the new mute state, and the icon follows it.
                        boolean closed = rootActivity.closeVoice();
                        closeVoiceImage.setBackgroundResource(closed ? R.drawable.close_output_voice_src
                                : R.drawable.open_output_voice_src);
                        break;
                    case R.id.iv_swith_camera:
                        rootActivity.switchInteractionCamer();
                        break;
                    case R.id.iv_interaction:
                        rootActivity.showInteractionPanelFromClick();
                        break;
                    case R.id.iv_report:
                        rootActivity.reportThisLive();
                        break;
                    case R.id.iv_more_icon:
                        // The "more" and "back" buttons swap the two action rows.
                        firstActionPanel.setVisibility(View.GONE);
                        secondActionPanel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.iv_back_more_panel_in_watching_live:
                        secondActionPanel.setVisibility(View.GONE);
                        firstActionPanel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.iv_message:
                        sendMessagePanel.setVisibility(View.VISIBLE);
                        // Only focus is requested here; hideImput closes the keyboard again.
                        messageImput.requestFocus();
                        break;
                    case R.id.v_hide:
                        hideImput();
                        break;
                    case R.id.tv_send_messge_submit:
                        String text = messageImput.getText().toString();
                        // A comment made only of spaces is refused, but accepted text is sent
                        // untrimmed. The input is cleared later by clearImput, not here.
                        if (StringUtil.isNullOrEmpty(text.trim())) {
                            ToastUtil.ToastMessage(rootActivity, R.string.imput_text_is_empty);
                        } else {
                            rootActivity.sendMessage(text);
                        }
                        break;
                }
            }
        };
        // Every id must exist in the inflated layout, because each lookup result is cast and used
        // without a null check.
        int[] clickIds = {R.id.iv_cancel_live_in_doing_live, R.id.iv_share, R.id.iv_likes, R.id.iv_close_voice,
                R.id.iv_swith_camera, R.id.iv_interaction, R.id.iv_report, R.id.iv_more_icon,
                R.id.iv_back_more_panel_in_watching_live, R.id.iv_message, R.id.v_hide, R.id.tv_send_messge_submit};
        for (int id : clickIds) {
            ((View) findViewById(id)).setOnClickListener(onWatchingClickListener);
        }
    }

    /**
     * The icon follows the state the activity returns; a refused request puts the old state back.
     */
    private void likes(View v) {
        // The icon is set from the state returned at once. The first callback, for success, does
        // nothing. The second, for refusal, flips rootActivity.likes through the handler: if it is
        // true at that moment, it becomes false and the normal icon is drawn.
        boolean liked = rootActivity.likes(v, new Callback() {
            @Override
            public void onCallback(Object pValue) {
            }
        }, new Callback() {
            @Override
            public void onCallback(Object pValue) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.likes = !rootActivity.likes;
                        setLikesImage(rootActivity.likes);
                    }
                });
            }
        });
        // Drawn immediately, before any answer comes back.
        setLikesImage(liked);
    }

    private void setLikesImage(boolean liked) {
        likesImage.setBackgroundResource(liked ? R.drawable.likes_clicked : R.drawable.likes_normal);
    }

    public void updateInfo(String avatar, String name, boolean likes) {
        // An empty avatar or a null name keeps what is already shown, while the like icon is
        // always updated.
        if (!StringUtil.isNullOrEmpty(avatar)) {
            GlideUtils.setPortraitBmp(avatar, creatorAvatar);
        }
        if (name != null) {
            creatorName.setText(name);
        }
        setLikesImage(likes);
    }

    public void setLiveTitle(String title) {
        // A null title becomes an empty string before LiveBiz formats it.
        liveTitle.setText(LiveBiz.getIns().getFrontTitle(rootActivity, title == null ? "" : title));
    }

    public void setLiveWatcherNum(int watcherNum) {
        liveAudienceNum.setText(LiveBiz.getIns().getWatcherNumString(rootActivity, watcherNum));
    }

    /** 发送评论成功后清空输入框 */
    public void clearImput() {
        messageImput.setText("");
        // Also closes the keyboard and hides the send panel.
        hideImput();
    }

    private void hideImput() {
        // The keyboard is closed before its panel is hidden.
        AlvotroBiz.closeKeyboard(rootActivity, messageImput);
        sendMessagePanel.setVisibility(View.GONE);
    }

    /**
     * Only messages with comments are listed. Likes play the hearts; in and out messages update
     * the viewer list.
     */
    public void addMessage(MessageBodyBean.OnLiveMessage message) {
        if (message == null || message.message == null) {
            return;
        }
        boolean hasComments = message.message.comments != null && message.message.comments.size() > 0;
        // The first comment message creates the adapter with messagesList holding that message.
        // Later ones are appended and the list scrolls to the newest row.
        if (hasComments && adapter == null) {
            messagesList.add(message);
            adapter = new LiveMessageAdapter(messagesList, rootActivity);
            messageListView.setAdapter(adapter);
        } else if (hasComments) {
            adapter.addMessage(message);
            // getCount() - 1 is the last row: with 8 messages it selects position 7.
            messageListView.setSelection(adapter.getCount() - 1);
        }
        // action_type is checked whether or not the message has comments, so a single message can
        // add a row and also play hearts.
        if (message.message.action_type == LiveMessageType.LIKES.getValue()) {
            // Four hearts are added, with arguments rising in steps of 400 from 0 to 1200.
            likesLayout.addLove(0);
            likesLayout.addLove(400);
            likesLayout.addLove(800);
            likesLayout.addLove(1200);
        } else if (message.message.action_type == LiveMessageType.IN.getValue()) {
            addWatcher(message.message.creator);
        } else if (message.message.action_type == LiveMessageType.OUT.getValue()) {
            removeWatcher(message.message.creator);
        }
    }

    /** The performer is not listed among the viewers. */
    public void addWatchers(List<MessageBodyBean.Creator> watcherList) {
        List<MessageBodyBean.Creator> creators = new ArrayList<>();
        if (watcherList != null) {
            for (MessageBodyBean.Creator creator : watcherList) {
                // Only the performer's uid is dropped. A null list gives an empty list, which
                // still creates the adapter on the first call.
                if (creator.uid != creatorUid) {
                    creators.add(creator);
                }
            }
        }
        initWatcherAdapter(creators);
    }

    private void initWatcherAdapter(List<MessageBodyBean.Creator> watcherList) {
        // The first call builds the horizontal strip with watcherList as its initial data and
        // skips the else branch, so one call never both creates the adapter and appends to it.
        if (watcherListAdapter == null) {
            watcherListAdapter = new WatcherListAdapter(rootActivity, watcherList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(rootActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            audienceIcon.setLayoutManager(layoutManager);
            audienceIcon.setItemAnimator(new DefaultItemAnimator());
            audienceIcon.setAdapter(watcherListAdapter);
            audienceIcon.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // At the end of the list the next page is asked for, from the last viewer's
                    // time.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Needs all three conditions: scrolling stopped, last item visible, and
                    // hasMore. For example, with 20 items and last visible position 19, 19 >= 19
                    // triggers a request from the last viewer's addTime.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && manager.findLastVisibleItemPosition() >= watcherListAdapter.getItemCount() - 1
                            && watcherListAdapter.hasMore) {
                        MessageBodyBean.Creator creator = watcherListAdapter.getLastCreator();
                        if (creator != null) {
                            rootActivity.getWatchLiveUserList(creator.addTime);
                        }
                    }
                }
            });
        } else if (watcherList != null && watcherList.size() > 0) {
            watcherListAdapter.addList(watcherList);
            watcherListAdapter.notifyDataSetChanged();
        }
    }

    public void addWatcher(MessageBodyBean.Creator watcher) {
        if (watcher == null || watcher.uid == creatorUid) {
            return;
        }
        // The empty list only makes sure the adapter exists; on an existing adapter an empty list
        // is skipped.
        initWatcherAdapter(new ArrayList<MessageBodyBean.Creator>());
        watcherListAdapter.addWatcher(watcher);
        watcherListAdapter.notifyDataSetChanged();
    }

    public void removeWatcher(MessageBodyBean.Creator watcher) {
        // Unlike addWatcher, there is no null or uid check here; the adapter does the matching.
        initWatcherAdapter(new ArrayList<MessageBodyBean.Creator>());
        watcherListAdapter.removeWatcher(watcher);
        watcherListAdapter.notifyDataSetChanged();
    }
}
