/*
 * Drives the on-air overlay for a performer's live broadcast, inflated from a ViewStub inside the
 * owning PerformerLiveActivity. show() must run first, because every other view method uses the
 * widget fields it sets. Button taps go through one shared click listener that forwards to the
 * activity or toggles local panels. Incoming live messages are sorted three ways: comments go into
 * the chat list, likes play hearts, and join or leave events go back through the activity to the
 * watcher strip. The chat adapter and the watcher adapter are both created lazily on first use and
 * then reused, and the watcher strip requests further pages as it scrolls.
 */
package com.alvotro.viewcontrollers.performer;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.ui.adapter.LiveMessageAdapter;
import com.alvotro.ui.adapter.WatcherListAdapter;
import com.alvotro.ui.view.LikesLayout;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.List;

public class OnPerformerLivePanel {
    private TextView liveTitle, liveAudienceNum, liveTime, uploadSpeed;
    private ImageView cancelLive;
    public ImageView timePoint;
    private ImageView switchCamera;
    private ImageView closeImputVoice;
    private ImageView shotScreen;
    private ImageView closeFlashLight;
    private ImageView share;
    private TextView interaction;
    private ListView messageListView;
    private LiveMessageAdapter adapter;
    /**
     * Backs the chat list; the chat adapter is built over this same list on the first addMessage
     * call.
     */
    public List<MessageBodyBean.OnLiveMessage> messagesList = new ArrayList<>();
    public PerformerLiveActivity rootActivity;
    public RecyclerView audienceIcon;
    public WatcherListAdapter watcherListAdapter;
    public ViewStub stub;
    public RelativeLayout morePanel;
    public ImageView moreImage;
    public RelativeLayout backMorePanel;
    public ImageView backMoreImage;
    private LikesLayout likesLayout;

    /**
     * Only stores the activity; no views are looked up until show().
     */
    public OnPerformerLivePanel(PerformerLiveActivity activity) {
        this.rootActivity = activity;
    }

    public void show() {
        // Inflating the stub is what makes the panel's child views exist, so every later
        // findViewById in this method depends on it.
        stub = (ViewStub) findViewById(R.id.doing_live_pannel);
        stub.inflate();
        liveTitle = (TextView) findViewById(R.id.live_title_tv);
        liveAudienceNum = (TextView) findViewById(R.id.live_audience_num_tv);
        cancelLive = (ImageView) findViewById(R.id.iv_cancel_live_in_doing_live);
        audienceIcon = (RecyclerView) findViewById(R.id.rv_audience);
        // This vertical layout manager is later replaced with a horizontal one when the watcher
        // adapter is first created.
        audienceIcon.setLayoutManager(new LinearLayoutManager(rootActivity));
        messageListView = (ListView) findViewById(R.id.lv_interact);
        liveTime = (TextView) findViewById(R.id.tv_live_time);
        uploadSpeed = (TextView) findViewById(R.id.tv_upload_speed);
        timePoint = (ImageView) findViewById(R.id.iv_red_dot);
        switchCamera = (ImageView) findViewById(R.id.iv_swith_camera_in_doing_live);
        closeImputVoice = (ImageView) findViewById(R.id.iv_close_imput_voice_in_doing_live);
        shotScreen = (ImageView) findViewById(R.id.iv_shot_screen_in_doing_live);
        closeFlashLight = (ImageView) findViewById(R.id.iv_open_or_close_flashlight_in_doing_living);
        share = (ImageView) findViewById(R.id.iv_share_in_doing_living);
        interaction = (TextView) findViewById(R.id.iv_interaction);
        morePanel = (RelativeLayout) findViewById(R.id.rl_first_action_panel_landscape);
        backMorePanel = (RelativeLayout) findViewById(R.id.rl_second_action_panel_landscape);
        moreImage = (ImageView) findViewById(R.id.iv_more_icon);
        backMoreImage = (ImageView) findViewById(R.id.iv_back_more_panel_in_doing_live);
        likesLayout = (LikesLayout) findViewById(R.id.ll_likes_layout);
        // Runs last because the listener is attached to the buttons found above, which would
        // otherwise still be null.
        setOnLivingClickListener();
    }

    public void dismiss() {
        // After inflation, ViewStub.setVisibility applies to the inflated panel, so this hides the
        // whole overlay.
        stub.setVisibility(View.GONE);
    }

    /**
     * Returns Object, so callers cast; with no activity it yields null, and those casts then pass
     * null through.
     */
    public Object findViewById(int id) {
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }


    /**
     * A message is listed only when it has a non-empty comments list. Others are not listed, but
     * they still create the adapter on the first call, and play hearts or update the viewers.
     */
    public void addMessage(MessageBodyBean.OnLiveMessage message) {
        // Both null checks stop here, so the null checks on message further down always pass.
        if (messagesList == null || message == null)
            return;
        if (message != null && message.message != null && message.message.comments != null
                && message.message.comments.size() > 0)
            messagesList.add(message);
        // On the first call the adapter is built over messagesList, which already holds this
        // message if it qualified. That is why only later calls add through the adapter.
        if (adapter == null) {
            adapter = new LiveMessageAdapter(messagesList, rootActivity);
            messageListView.setAdapter(adapter);
        } else {
            if (message != null && message.message != null && message.message.comments != null
                    && message.message.comments.size() > 0) {
                adapter.addMessage(message);
                // Scrolls the chat to the newest entry after each appended comment.
                messageListView.setSelection(adapter.getCount() - 1);
            }
        }
        if (message != null && message.message != null) {
            // A like queues four hearts through addLove, with arguments 0, 400, 800 and 1200,
            // stepping by 400.
            if (message.message.action_type == LiveMessageType.LIKES.getValue()) {
                likesLayout.addLove(0);
                likesLayout.addLove(400);
                likesLayout.addLove(800);
                likesLayout.addLove(1200);
            } else if (message.message.action_type == LiveMessageType.IN.getValue()) {
                // Join and leave events go through the activity rather than straight to addWatcher
                // or removeWatcher here.
                rootActivity.addWatcher(message.message.creator);
            } else if (message.message.action_type == LiveMessageType.OUT.getValue()) {
                rootActivity.removeWatcher(message.message.creator);
            }
        }
    }

    /**
     * Drops the current user, matched by uid against the NJSWrapper singleton, before the list
     * reaches the adapter. For example, three creators including yourself become two.
     */
    public void addWatchers(List<MessageBodyBean.Creator> watcherList) {
        List<MessageBodyBean.Creator> creators = new ArrayList<>();

        for (MessageBodyBean.Creator creator : watcherList) {
            if (creator.uid != NJSWrapper.getSingleton().getUid()) {
                creators.add(creator);
            }
        }
        initWatcherAdapter(creators);
    }

    /**
     * Builds the adapter only on the first call and sets up a horizontal strip and its paging. On
     * later calls it just appends a non-empty list, and an empty or null list changes nothing.
     */
    public void initWatcherAdapter(List<MessageBodyBean.Creator> watcherList) {
        if (watcherListAdapter == null) {
            watcherListAdapter = new WatcherListAdapter(rootActivity, watcherList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(rootActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            audienceIcon.setLayoutManager(layoutManager);
            audienceIcon.setItemAnimator(new DefaultItemAnimator());
            audienceIcon.setAdapter(watcherListAdapter);
            audienceIcon.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Loads the next page once scrolling stops with the last item visible. This also
                    // needs at least 10 items and hasMore, and it uses the last creator's addTime as
                    // the paging key.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && ((LinearLayoutManager) recyclerView.getLayoutManager())
                                    .findLastVisibleItemPosition() >= watcherListAdapter.getItemCount() - 1
                            && watcherListAdapter.getItemCount() >= 10
                            && watcherListAdapter.hasMore) {
                        // The paging key comes from the adapter's last creator; if there is none,
                        // no request is made.
                        MessageBodyBean.Creator creator = watcherListAdapter.getLastCreator();
                        if (creator != null) {
                            // The activity fetches the next page, and the results are expected to
                            // come back through addWatchers, which appends them in the else branch
                            // below.
                            rootActivity.getWatchLiveUserList(creator.addTime);
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        } else {
            if (watcherList != null && watcherList.size() > 0) {
                watcherListAdapter.addList(watcherList);
                watcherListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Your own join event is ignored. The empty list only makes sure the adapter exists, because
     * passing it to an existing adapter is a no-op.
     */
    public void addWatcher(MessageBodyBean.Creator watcher) {
        if (watcher.uid != NJSWrapper.getSingleton().getUid()) {
            initWatcherAdapter(new ArrayList<MessageBodyBean.Creator>());
            watcherListAdapter.addWatcher(watcher);
            watcherListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike addWatcher, this does not filter by the current user's uid.
     */
    public void removeWatcher(MessageBodyBean.Creator watcher) {
        initWatcherAdapter(new ArrayList<MessageBodyBean.Creator>());
        watcherListAdapter.removeWatcher(watcher);
        watcherListAdapter.notifyDataSetChanged();
    }

    /**
     * Public, so other code can reuse the same dispatcher for its own views.
     */
    public View.OnClickListener onLivingClickListener;

    public void setOnLivingClickListener() {
        onLivingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported to the instrumentation tracer before it is dispatched.
                NBSEventTrace.onClickEvent(v);
                if (v != null) {
                    // Dispatches by view id; any id not listed is ignored.
                    switch (v.getId()) {
                        case R.id.iv_cancel_live_in_doing_live:
                            rootActivity.openStopLiveDialog();
                            break;
                        case R.id.iv_swith_camera_in_doing_live:
                            rootActivity.switchCamer();
                            break;
                        case R.id.iv_shot_screen_in_doing_live:
                            rootActivity.shotScreen(true);
                            break;
                        case R.id.iv_open_or_close_flashlight_in_doing_living:
                            closeOrOpenFlashLight();
                            break;
                        case R.id.iv_share_in_doing_living:
                            rootActivity.openShareOnlyGroup();
                            break;
                        case R.id.iv_close_imput_voice_in_doing_live:
                            closeOrOpenVoice();
                            break;
                        // The more icon reveals the second action panel, and the back icon
                        // restores the first, so the two panels swap.
                        case R.id.iv_more_icon:
                            showBackMorePanel();
                            break;
                        case R.id.iv_back_more_panel_in_doing_live:
                            showMorePanel();
                            break;
                        case R.id.iv_interaction:
                            rootActivity.openInteraction();
                            break;
                    }
                }
            }
        };
        cancelLive.setOnClickListener(onLivingClickListener);
        switchCamera.setOnClickListener(onLivingClickListener);
        closeImputVoice.setOnClickListener(onLivingClickListener);
        shotScreen.setOnClickListener(onLivingClickListener);
        closeFlashLight.setOnClickListener(onLivingClickListener);
        share.setOnClickListener(onLivingClickListener);
        interaction.setOnClickListener(onLivingClickListener);
        // These two views are null-checked because the inflated layout may not contain them; the
        // other buttons are assumed to be present.
        if (moreImage != null)
            moreImage.setOnClickListener(onLivingClickListener);
        if (backMoreImage != null)
            backMoreImage.setOnClickListener(onLivingClickListener);
    }

    public void closeOrOpenFlashLight() {
        // The activity toggles the flash and returns true when it is now off; the icon is chosen
        // from that result.
        boolean closed = rootActivity.closeFlashLight();
        if (closed) {
            closeFlashLight.setBackgroundResource(R.drawable.flashlight_off_src);
        } else {
            closeFlashLight.setBackgroundResource(R.drawable.flashlight_on_src);
        }
    }

    public void closeOrOpenVoice() {
        // Same pattern as the flashlight: true means voice input is now off, and the icon is set
        // to match.
        boolean closed = rootActivity.closeVoice();
        if (closed) {
            closeImputVoice.setBackgroundResource(R.drawable.close_imput_voice_src);
        } else {
            closeImputVoice.setBackgroundResource(R.drawable.open_imput_voice_src);
        }
    }

    public void setLiveTitle(String title) {
        // LiveBiz builds the styled title from the raw text and the activity context.
        SpannableString stringBuilder = LiveBiz.getIns().getFrontTitle(rootActivity, title);
        liveTitle.setText(stringBuilder);
    }

    public void setLiveWatcherNum(int watcherNum) {
        // Guarded because it can be called before show() has found this view.
        if (liveAudienceNum != null)
            liveAudienceNum.setText(LiveBiz.getIns().getWatcherNumString(rootActivity, watcherNum));
    }

    public void showWantReactionPeopleNum(int num) {
        // A positive count shows the number on a highlighted background, for example 3 shows "3".
        // Zero or a negative count resets to the plain icon with no text.
        if (num > 0) {
            interaction.setBackgroundResource(R.drawable.has_people_want_interaction);
            interaction.setText(num + "");
        } else {
            interaction.setBackgroundResource(R.drawable.interaction_src);
            interaction.setText("");
        }
    }

    /**
     * Each call flips the dot between VISIBLE and INVISIBLE, so calling it repeatedly makes it
     * blink. If the dot is GONE, it stays GONE.
     */
    public void changeRedPointStatus() {
        if (timePoint.getVisibility() == View.VISIBLE) {
            timePoint.setVisibility(View.INVISIBLE);
        } else if (timePoint.getVisibility() == View.INVISIBLE) {
            timePoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both strings are shown exactly as given; any formatting is the caller's job.
     */
    public void updateSpeedAndTime(String speed, String time) {
        liveTime.setText(time);
        uploadSpeed.setText(speed);
    }

    /**
     * Swaps back to the first action panel by hiding the second one.
     */
    private void showMorePanel() {
        backMorePanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the second action panel and hides the first, so only one panel is visible at a time.
     */
    private void showBackMorePanel() {
        backMorePanel.setVisibility(View.VISIBLE);
        morePanel.setVisibility(View.GONE);
    }
}
