/*
 * Handles the server's reply to sending a chat message. When a reply arrives, it records the
 * returned mid on the message. Only when deliver_time is positive does it also set send state 1
 * and refresh the adapter. The err argument is ignored, and a null reply changes nothing.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

class ChatActivity$9 implements Callback {
    final /* synthetic */ ChatActivity activity;
    final /* synthetic */ ChatMessage val$chatMessage;

    ChatActivity$9(ChatActivity chatActivity, ChatMessage chatMessage) {
        this.activity = chatActivity;
        this.val$chatMessage = chatMessage;
    }

    public void call(Object err, final Message data) {
        if (data != null) {
            // The message and adapter are changed only through the activity's handler.
            this.activity.mHandler.post(new Runnable() {
                public void run() {
                    long deliver_time = data.getBody().getLongValue("deliver_time");
                    long mid = data.getBody().getLongValue("mid");
                    if (deliver_time > 0) {
                        val$chatMessage.setMid(mid);
                        val$chatMessage.setSendState(1);
                        activity.mAdapter.notifyDataSetChanged();
                        return;
                    }
                    val$chatMessage.setMid(mid);
                }
            });
        }
    }

}
