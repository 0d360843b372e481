/*
 * Runs the broadcaster's side of viewer co-streaming. It inflates a stubbed overlay in the host
 * activity and lists the viewers who asked to join in a horizontal list. The broadcaster picks one
 * of them and accepts through the activity. A single WatcherInteractionPanel slot shows the
 * waiting and connected states; it is created on first use and reused for later viewers. A
 * listener on the shared InteractHost turns play-ready and play-failed events into toasts and
 * panel changes, and every view lookup goes through the activity, so init in the constructor must
 * finish before any other method touches the views.
 */
package com.alvotro.viewcontrollers.performer;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.av.media.InteractHost;
import com.alvotro.av.media.MediaEngine;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.ui.adapter.WantToInteractionPeopleAdapter;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;

import java.util.ArrayList;

public class PerformerInteractionPanel {

    public ViewStub interactionViewStub;
    public PerformerInteractionPanel performerInteraction;
    public PerformerLiveActivity rootActivity;
    public RelativeLayout seeInteractionStartPanel;
    public RelativeLayout closeWaitInteraction;
    public TextView selectedInteractionSubmit;
    public RecyclerView requestToInteraction;
    public WantToInteractionPeopleAdapter wantToInteractionPeopleAdapter;
    public TextView wantInteractionPeopleNum;
    public RelativeLayout hasNoPeopleWantInteraction;
    public RelativeLayout hasStopedPanel;
    public Animation showFromBottomAnimation;
    public View.OnClickListener wantInteractionListener;

    public MessageBodyBean.Creator nowOnInteractionPeople;
    public InteractHost mInteractHost;
    public WatcherInteractionPanel watcherInteractionOne;
    public WatcherInteractionPanel watcherInteractionTwo;
    public WatcherInteractionPanel watcherInteractionThree;
    public WatcherInteractionPanel watcherInteractionFour;
    public Display display;

    public PerformerInteractionPanel(PerformerLiveActivity rootActivity, Display display, InteractHost mInteractHost) {
        this.rootActivity = rootActivity;
        this.display = display;
        this.mInteractHost = mInteractHost;
        init();
    }

    public void init() {
        // A ViewStub leaves the view hierarchy once it is inflated, so looking it up and inflating
        // it a second time would fail; the field check makes this body run only once.
        if (interactionViewStub == null) {
            interactionViewStub = (ViewStub) findViewById(R.id.vs_interaction);
            // The panel's child views exist only after the inflate, so every lookup below has to
            // come after it.
            interactionViewStub.inflate();
            seeInteractionStartPanel = (RelativeLayout) findViewById(R.id.rl_interact_select_panel);
            closeWaitInteraction = (RelativeLayout) findViewById(R.id.rl_close_want_interaction_panel);
            selectedInteractionSubmit = (TextView) findViewById(R.id.tv_start_interact);
            requestToInteraction = (RecyclerView) findViewById(R.id.rv_want_interact);
            wantInteractionPeopleNum = (TextView) findViewById(R.id.tv_want_to_interact_people);
            hasNoPeopleWantInteraction = (RelativeLayout) findViewById(R.id.rl_has_no_interact);
            hasStopedPanel = (RelativeLayout) findViewById(R.id.rl_stoped_interact);
            // ininListener dereferences most of the views bound above without null checks, so it
            // must run after they are found.
            ininListener();
            // One animation instance is shared by the picker, the empty-list panel and the stopped
            // panel whenever they slide in.
            showFromBottomAnimation = AnimationUtils.loadAnimation(rootActivity, R.anim.share_bottom_show);
        }
    }

    /**
     * 确定后显示主播助手
     */
    public void addInteractionConnected(MessageBodyBean.Creator user, String pushUrl, MediaEngine mediaEngine, boolean ifSwitchPha) {
        // The first acceptance builds the slot from the watcher stub with the push URL; later
        // acceptances reuse it through updateToNewPeople, so that stub is inflated once.
        if (watcherInteractionOne == null) {
            watcherInteractionOne = new WatcherInteractionPanel((ViewStub) findViewById(R.id.vs_watcher_one), pushUrl, user, mInteractHost, ifSwitchPha, rootActivity.mHandler, display, this);
        } else {
            watcherInteractionOne.updateToNewPeople(user, pushUrl);
        }
        // The listener reads watcherInteractionOne, which is guaranteed to be set by the branch
        // above before any event can arrive.
        initInteractHostListener(mInteractHost);

        // Playback starts only after the listener is registered on the host.
        watcherInteractionOne.startLive();
    }

    /**
     * 显示等待用户连接信息
     */
    public void waitInteraction(MessageBodyBean.Creator user, boolean ifSwitchPha) {
        if (watcherInteractionOne == null) {
            // This constructor takes no push URL because the waiting state only needs to show the
            // user.
            watcherInteractionOne = new WatcherInteractionPanel((ViewStub) findViewById(R.id.vs_watcher_one), user, mInteractHost, ifSwitchPha, rootActivity.mHandler, display, this);
        }
        watcherInteractionOne.updateToNewPeople(user);
        watcherInteractionOne.showWaitUserInfo();
    }

    /**
     * 根据状态提示用户
     *
     * @param mInteractHost 要设置监听的互动主机
     */
    public void initInteractHostListener(InteractHost mInteractHost) {

        InteractHost.InteractListener listener = new InteractHost.InteractListener() {

            @Override
            public void Notify(int type, int what, int extra) {
                // Only play-ready and play-failed are handled; any other event type is ignored.
                switch (type) {
                    case InteractHost.InteractEventType.MSG_PLAY_DATA_READY:
                        //连接成功
                        ToastUtil.ToastMessage(rootActivity, R.string.interaction_connect_success);
                        watcherInteractionOne.dismissWaitPanel();
                        watcherInteractionOne.showConnectedPanel();
                        break;
                    case InteractHost.InteractEventType.MSG_PLAY_FAILED:
                        //断开连接
                        ToastUtil.ToastMessage(rootActivity, R.string.interaction_connetc_error);
                        // Passing null stops whichever viewer currently holds the slot, with no
                        // uid match.
                        removeInteractionConnection(null);
                        break;
                }
            }
        };
        mInteractHost.SetListener(listener);

    }

    /**
     * 移除连接，user 为 null 时移除当前连接
     */
    public boolean removeInteractionConnection(MessageBodyBean.Creator user) {
        // The slot stops for a null user or for a user whose uid equals the slot's creator;
        // otherwise the method returns false. For example, a requester who leaves before ever
        // being connected does not interrupt the live partner.
        if (watcherInteractionOne != null && (user == null || user.uid == watcherInteractionOne.creator.uid)) {
            return watcherInteractionOne.stopLive();
        }
        return false;
    }

    /**
     * 绑定数据，求连观众显示
     */
    public void addWantInteractionPeople(MessageBodyBean.Creator user) {
        // The first requester creates the adapter with a one-item list and wires up the
        // RecyclerView; this needs init to have bound requestToInteraction.
        if (wantToInteractionPeopleAdapter == null) {
            ArrayList<MessageBodyBean.Creator> list = new ArrayList<>();
            list.add(user);
            wantToInteractionPeopleAdapter = new WantToInteractionPeopleAdapter(rootActivity, list, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(rootActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            requestToInteraction.setLayoutManager(layoutManager);
            requestToInteraction.setItemAnimator(new DefaultItemAnimator());
            requestToInteraction.setAdapter(wantToInteractionPeopleAdapter);
        } else {
            wantToInteractionPeopleAdapter.addWantInteractionPeopel(user);
        }
        //选择面板可见时刷新列表
        if (seeInteractionStartPanel != null && seeInteractionStartPanel.getVisibility() == View.VISIBLE) {
            wantToInteractionPeopleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * observer数据，求连观众更新
     */
    public void removeWantInteractionPeople(MessageBodyBean.Creator user) {
        if (wantToInteractionPeopleAdapter != null && wantToInteractionPeopleAdapter.getItemCount() > 0) {
            wantToInteractionPeopleAdapter.removeWantInteractionPeopel(user);
            wantToInteractionPeopleAdapter.notifyDataSetChanged();
        }
        // When the last requester leaves while the picker is open, the picker is swapped for the
        // "no one waiting" panel. For example, with one requester and the picker visible, a
        // removal drops the count to 0 and takes this branch.
        if (wantToInteractionPeopleAdapter != null && wantToInteractionPeopleAdapter.getItemCount() == 0 && seeInteractionStartPanel.getVisibility() == View.VISIBLE) {
            seeInteractionStartPanel.setVisibility(View.GONE);
            hasNoPeopleWantInteraction.setVisibility(View.VISIBLE);
            hasNoPeopleWantInteraction.startAnimation(showFromBottomAnimation);
        }
    }

    public void showInteractionSelectPanel() {
        // With at least one requester the picker opens; with none, or before any request has
        // arrived, the empty panel is shown instead.
        if (wantToInteractionPeopleAdapter != null && wantToInteractionPeopleAdapter.getItemCount() > 0) {
            if (seeInteractionStartPanel != null) {
                seeInteractionStartPanel.setVisibility(View.VISIBLE);
                seeInteractionStartPanel.startAnimation(
                        showFromBottomAnimation);
            }
            wantToInteractionPeopleAdapter.notifyDataSetChanged();
            showWantInteractionPeopleNum();
            // The start button stays enabled only while the adapter holds a selection, so
            // reopening the picker after a choice keeps it usable.
            if (wantToInteractionPeopleAdapter.selectedPeople == null) {
                canStartInteraction(false);
            } else {
                canStartInteraction(true);
            }
        } else {
            if (hasNoPeopleWantInteraction != null) {
                hasNoPeopleWantInteraction.setVisibility(View.VISIBLE);
                hasNoPeopleWantInteraction.startAnimation(
                        showFromBottomAnimation);
            }
        }
    }

    /**
     * 关闭某个助手并通知
     */
    public void closeLiveFromSon(MessageBodyBean.Creator user) {
        // The activity clears the user from its want, wait and in-progress lists first, and then
        // the stop message is sent by uid.
        rootActivity.removeWantAndWaitAndDoingInteractionPeople(user);
        //通知消息给退出者
        rootActivity.sendStopInteractionConnection(user.uid);
    }


    /**
     * 切换主画面
     */
    public void swithMasterScreen(MessageBodyBean.Creator user, int steramCurrentId) {
        // The switch is done purely by stream id through the host.
        mInteractHost.SwapStream(steramCurrentId);
    }

    /**
     * Clickability and background change together, so the button only looks active when a tap will
     * do something.
     */
    public void canStartInteraction(boolean isOk) {
        if (isOk) {
            selectedInteractionSubmit.setClickable(true);
            selectedInteractionSubmit.setBackgroundResource(R.drawable.can_submit_circle);
        } else {
            selectedInteractionSubmit.setClickable(false);
            selectedInteractionSubmit.setBackgroundResource(R.drawable.unclick_button);
        }
    }

    public void ininListener() {
        wantInteractionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is reported to the tracing agent before it is handled.
                NBSEventTrace.onClickEvent(v);
                if (v != null) {
                    int id = v.getId();
                    switch (id) {
                        case R.id.rl_stoped_interact:
                            hasStopedPanel.setVisibility(View.GONE);
                            break;
                        // Tapping the picker's own background closes it, the same as the close
                        // button.
                        case R.id.rl_interact_select_panel:
                            seeInteractionStartPanel.setVisibility(View.GONE);
                            break;
                        case R.id.rl_close_want_interaction_panel://用户选择取消
                            seeInteractionStartPanel.setVisibility(View.GONE);
                            break;
                        case R.id.tv_start_interact://用户选择接受
                            // A non-zero stream id on the slot is treated as a connection already
                            // in progress: a toast is shown and the picker stays open. Otherwise
                            // the picker closes and the adapter's current selection goes to the
                            // activity, which canStartInteraction keeps non-null whenever this
                            // button is clickable.
                            if (watcherInteractionOne != null && watcherInteractionOne.streamId != 0) {
                                ToastUtil.ToastMessage(rootActivity, R.string.interaction_is_doing);
                            } else {
                                seeInteractionStartPanel.setVisibility(View.GONE);
                                rootActivity.acceptTheInvitation(wantToInteractionPeopleAdapter.selectedPeople);
                            }
                            break;
                        case R.id.rl_has_no_interact:
                            hasNoPeopleWantInteraction.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        };
        // Only this view is null-checked; the rest are assumed bound by init.
        if (closeWaitInteraction != null) {
            closeWaitInteraction.setOnClickListener(wantInteractionListener);
        }
        seeInteractionStartPanel.setOnClickListener(wantInteractionListener);
        selectedInteractionSubmit.setOnClickListener(wantInteractionListener);
        hasNoPeopleWantInteraction.setOnClickListener(wantInteractionListener);
        hasStopedPanel.setOnClickListener(wantInteractionListener);
    }

    /**
     * 显示已停止面板，3秒后隐藏
     */
    public void showHasCanceledConnection() {
        hasStopedPanel.setVisibility(View.VISIBLE);
        hasStopedPanel.startAnimation(
                showFromBottomAnimation);
        // The hide is posted on the activity's handler for 3000 ms later and is never cancelled.
        // If the panel is shown at 0 s and again at 2 s, the first runnable still hides it at 3 s.
        rootActivity.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hasStopedPanel.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * 从子窗口 取消互动连接
     */
    public void cancelInteraction() {
        // Stops the slot regardless of which viewer holds it, unlike removeInteractionConnection,
        // which matches by uid.
        if (watcherInteractionOne != null) {
            watcherInteractionOne.stopLive();
        }
    }

    /**
     * 求连人数改变
     */
    public void showWantInteractionPeopleNum() {
        if (wantToInteractionPeopleAdapter != null) {
            // The label text is built by LiveBiz from the adapter's current item count.
            wantInteractionPeopleNum.setText(LiveBiz.getIns().wantInteractionLiveTitle(wantToInteractionPeopleAdapter.getItemCount()));
        }
    }

    /**
     * 获取PendingCount
     */
    public int getWantConnectPeopleNum() {
        // Returns 0 until the first request creates the adapter.
        return wantToInteractionPeopleAdapter != null ? wantToInteractionPeopleAdapter.getItemCount() : 0;
    }

    /**
     * Returns Object so callers cast to the view type they expect, and returns null when there is
     * no activity.
     */
    public Object findViewById(int resId) {
        return rootActivity != null ? rootActivity.findViewById(resId) : null;
    }
}
