/*
 * Click listener that stores a ChatListAdapter and one ChatMessage. On a click it reports the view
 * to NBSEventTrace, then passes the message and the view to the adapter's
 * _lambda$setHolderInvite$199.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$33 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    /**
     * The message is set once and cannot change, so a row bound to another message needs a fresh
     * listener.
     */
    private final ChatMessage arg$2;

    private ChatListAdapter$$Lambda$33(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$33(chatListAdapter, chatMessage);
    }

    /**
     * The constructor is private, so this factory supplies instances, a new one on each call,
     * fixed to the arguments given.
     */
    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$33(chatListAdapter, chatMessage);
    }

    @Override
    public void onClick(View view) {
        // The trace runs ahead of the handler, so it is still recorded if the handler throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$setHolderInvite$199(this.arg$2, view);
    }
}
