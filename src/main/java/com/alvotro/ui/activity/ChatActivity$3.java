/*
 * Receives group chat events from GroupDataController and applies them to the owning ChatActivity.
 * Nearly every callback posts a small Runnable to the activity's mHandler, and that Runnable calls
 * back into one of the _lambda$ methods here, so the edits to mDataList, mAdapter and the views
 * happen on mHandler's thread rather than on the caller's. onGroupInfo stores the group in mGroup
 * on the calling thread, and onNewMessage reads mGroup there to filter join notices. History pages
 * are prepended, new messages are appended or merged, and delete, undo, update and clear act on
 * the same list before the adapter is notified.
 */
package com.alvotro.ui.activity;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSON;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.LiveMessage;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ChatActivity$3 implements GroupDataController.GroupChatListener {
    /**
     * The activity whose fields every handler reads and writes; the posted Runnables keep this
     * listener and reach the activity through it.
     */
    final /* synthetic */ ChatActivity this$0;

    ChatActivity$3(ChatActivity this$0) {
        this.this$0 = this$0;
    }

    public void onGroupInfo(final Group group) {
        Log.e("ChatActivity", "onGroupInfo:" + JSON.toJSONString(group));
        // Assigned before the UI work is posted, so an onNewMessage arriving after this call can
        // already filter by the group's flag.
        this.this$0.mGroup=group;
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$1.lambdaFactory$(this, group));
    }

    final void _lambda$onGroupInfo$139(Group group) {
        this.this$0.mTitleView.setText(group.getNameOrRemark());
        Animation operatingAnim = AnimationUtils.loadAnimation(this.this$0.mContext, R.anim.livemessage_rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            this.this$0.mTitleLiveImageView.setAnimation(operatingAnim);
        }
        // Three outcomes: the owner, whose group uid equals NJSWrapper's uid, always gets the
        // input layout; a non-owner who has not joined gets the not-member notice; a joined
        // non-owner without speaking permission gets the restricted-speaking notice.
        if (group.getUid()!= NJSWrapper.getSingleton().getUid()) {
            // Flag 3 hides the more and people views for owners and non-owners alike; the input
            // area is decided separately.
            if (group.getFlag() == 3) {
                this.this$0.moreView.setVisibility(View.GONE);
                this.this$0.peopleView.setVisibility(View.GONE);
            }
            if (group.isJoined()) {
                this.this$0.mFaceCustomLayout.setVisibility(View.VISIBLE);
                this.this$0.mNotGroupMemberLayout.setVisibility(View.GONE);
                // The permission check runs after the joined defaults, so it decides the final
                // visibility for joined non-owners.
                if (group.getSpeakingPermission()) {
                    this.this$0.mFaceCustomLayout.setVisibility(View.VISIBLE);
                    this.this$0.mNotGroupMemberLayout.setVisibility(View.GONE);
                } else {
                    this.this$0.mFaceCustomLayout.setVisibility(View.GONE);
                    this.this$0.mNotGroupMemberLayout.setVisibility(View.VISIBLE);
                    this.this$0.mNotGroupMemberView.setText("限制发言群，要发言请联系群主");
                }
            } else {
                this.this$0.mFaceCustomLayout.setVisibility(View.GONE);
                this.this$0.mNotGroupMemberLayout.setVisibility(View.VISIBLE);
                this.this$0.mNotGroupMemberView.setText("抱歉,您不是群成员,不能参与群内聊天");
            }
        } else {
            if (group.getFlag() == 3) {
                this.this$0.moreView.setVisibility(View.GONE);
                this.this$0.peopleView.setVisibility(View.GONE);
            }
            this.this$0.mFaceCustomLayout.setVisibility(View.VISIBLE);
            this.this$0.mNotGroupMemberLayout.setVisibility(View.GONE);
        }
    }

    public void onMessageList(final List<ChatMessage> messages, final int direction) {
        Log.e("ChatActivity", "onMessageList: " + messages.size() + ", direction =" + direction);
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$2.lambdaFactory$(this, messages));
    }

    /**
     * Prepends one page of history. With 20 messages, the list is reversed in place, passed to
     * dealJoinGroupMessage, and inserted at index 0, and the selection moves to 20, the row that
     * held index 0 before the insert, so the view stays where the user was.
     */
    final void _lambda$onMessageList$140(List messages) {
        if (!messages.isEmpty()) {
            Collections.reverse(messages);
            this.this$0.dealJoinGroupMessage(messages);
            this.this$0.mDataList.addAll(0, messages);
            // seNetRequestsMessage gets false for a non-empty page and true for an empty one.
            this.this$0.seNetRequestsMessage(false);
            this.this$0.mAdapter.notifyDataSetChanged();
            this.this$0.mListView.setSelection(messages.size());
            int liveCount = ChatUtils.getLiveMessageCount(messages);
            // The live counter is parsed from its own text and added to, so if the title shows 3
            // and the page holds 2 live messages it becomes 5; the text must be a plain integer,
            // or parseInt throws NumberFormatException.
            int after = Integer.parseInt(this.this$0.mTitleLiveNumber.getText().toString());
            this.this$0.mTitleLiveNumber.setText(String.valueOf(liveCount + after));
        } else {
            this.this$0.seNetRequestsMessage(true);
        }
        // Runs in both branches, so the pull indicator always ends after a page arrives.
        this.this$0.mListView.onRefreshComplete();
    }

    public void onNewMessage(final ChatMessage message) {
        Log.e("ChatActivity", "onNewMessage:" + message);

        // Join notices (type 13) are not shown in groups with flag 3
        if (this.this$0.mGroup == null || this.this$0.mGroup.getFlag() != 3 || message.getType() != 13) {
            this.this$0.mHandler.post(ChatActivity$3$$Lambda$3.lambdaFactory$(this, message));
        }
    }

    final void _lambda$onNewMessage$141(ChatMessage message) {
        // Created on first use so a message arriving before any history page can still be stored.
        if (this.this$0.mDataList == null) {
            this.this$0.mDataList = new ArrayList<>();
        }

        //检查重复.

        /* 如果新消息已经在数据列表中，则替换 */
        int repeatI = this.this$0.indexOfMessage(message);
        // indexOfMessage returns -1 when no entry matches; a matched entry is replaced at the same
        // index, so its position in the chat is kept.
        if (repeatI != -1) {
            ChatMessage repeatMessage = this.this$0.mDataList.get(repeatI);
            // When the existing entry is an image or video still being sent, the incoming message
            // takes over that entry's content, and for type 4 also its screenshot link, before it
            // replaces the entry.
            if (this.this$0.isSendingImageOrVideo(repeatMessage)) {
                message.setContent(this.this$0.mDataList.get(repeatI).getContent());
                if (message.getType() == 4)
                    message.setScreenshotLink(this.this$0.mDataList.get(repeatI).getScreenshotLink());
            }
            repeatMessage.setSendState(1);
            this.this$0.mDataList.set(repeatI, message);
        } else {
            this.this$0.mDataList.add(message);
        }

        // After each new or replaced message the list scrolls to the last adapter row, getCount()
        // - 1.
        this.this$0.mAdapter.notifyDataSetChanged();
        this.this$0.mListView.setSelection(this.this$0.mAdapter.getCount() - 1);
    }

    public void onDeleteMessage(final long messageId, final long resourceId) {
        Log.e("ChatActivity", "onDeleteMessage:mid:" + messageId + " rid:" + resourceId);
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$4.lambdaFactory$(this, messageId, resourceId));
    }

    final void _lambda$onDeleteMessage$142(long messageId, long resourceId) {
        // With no adapter yet, the event is ignored and the list is left as it is.
        if (this.this$0.mAdapter != null) {
            this.this$0.deleteMessageFromList(messageId, resourceId);
            this.this$0.mAdapter.notifyDataSetChanged();
        }
    }

    public void onUndoMessage(final long messageId, final long resourceId) {
        Log.e("ChatActivity", "onUndoMessage: mid:" + messageId + " rid:" + resourceId);
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$5.lambdaFactory$(this, messageId, resourceId));
    }

    final void _lambda$onUndoMessage$143(long messageId, long resourceId) {
        // Undo removes the entry the same way as delete, through deleteMessageFromList with the
        // same two ids.
        if (this.this$0.mAdapter != null) {
            this.this$0.deleteMessageFromList(messageId, resourceId);
            this.this$0.mAdapter.notifyDataSetChanged();
        }
    }

    public void onNewLiveMessage(LiveMessage newLiveMessage) {
    }

    public void onUpdateMessage(final LiveMessage liveMessage) {
        Log.e("ChatActivity", "onUpdateMessage: " + liveMessage);
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$6.lambdaFactory$(this, liveMessage));
    }

    final void _lambda$onUpdateMessage$144(LiveMessage liveMessage) {
        // After updateMessageFromList applies the change, the view scrolls to the last row, as for
        // a new message.
        if (this.this$0.mAdapter != null) {
            this.this$0.updateMessageFromList(liveMessage);
            this.this$0.mAdapter.notifyDataSetChanged();
            this.this$0.mListView.setSelection(this.this$0.mAdapter.getCount() - 1);
        }
    }

    public void onLiveMessages(Map<Long, LiveMessage> liveMessages) {
        // Only the map's size is logged; no Runnable is posted for this event.
        Log.e("ChatActivity", "onLiveMessages:" + liveMessages.size() + "条");
    }

    public void onLoadingFinish(final boolean noMoreMessage) {
        Log.e("ChatActivity", "onLoadingFinish noMoreMessage:" + noMoreMessage);
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$7.lambdaFactory$(this, noMoreMessage));

    }

    final void _lambda$onLoadingFinish$145(boolean noMoreMessage) {
        // The toast appears only when noMoreMessage is true; the refresh indicator is completed
        // either way.
        if (noMoreMessage) {
            ToastUtil.ToastMessage(this.this$0, "没有更多历史消息了");
        }
        this.this$0.mListView.onRefreshComplete();
    }

    public void onClear() {
        // The list is cleared on the handler's thread together with the redraw.
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$8.lambdaFactory$(this));

    }

    final void _lambda$onClear$146() {
        // The list is emptied in place, so the adapter's redraw shows no messages and later
        // history pages prepend to an empty list.
        this.this$0.mDataList.clear();
        this.this$0.mAdapter.notifyDataSetChanged();
    }

    public void onSpeakingPermission(final boolean canSpeak) {
        this.this$0.mHandler.post(ChatActivity$3$$Lambda$9.lambdaFactory$(this, canSpeak));
    }

    /**
     * Applies the same toggle as the joined branch of _lambda$onGroupInfo$139 but checks neither
     * ownership nor membership, so a true flag shows the input layout for anyone.
     */
    final void _lambda$onSpeakingPermission$147(boolean canSpeak) {
        if (canSpeak) {
            this.this$0.mFaceCustomLayout.setVisibility(View.VISIBLE);
            this.this$0.mNotGroupMemberLayout.setVisibility(View.GONE);
        } else {
            this.this$0.mFaceCustomLayout.setVisibility(View.GONE);
            this.this$0.mNotGroupMemberLayout.setVisibility(View.VISIBLE);
            this.this$0.mNotGroupMemberView.setText("限制发言群，要发言请联系群主");
        }
    }
}
