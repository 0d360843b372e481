/*
 * Click listener bound to one ChatMessage and its ChatListAdapter. On a click it first reports the
 * view to NBSEventTrace.onClickEvent, then passes the message and the clicked view to the
 * adapter's _lambda$setHolderImage$167.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$3 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    /**
     * The message is fixed at construction, so a row rebound to another message needs a new
     * listener from lambdaFactory$.
     */
    private final ChatMessage arg$2;

    private ChatListAdapter$$Lambda$3(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$3(chatListAdapter, chatMessage);
    }

    /**
     * The constructor is private, so this factory is the way other classes get an instance, and
     * each call returns a new listener.
     */
    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$3(chatListAdapter, chatMessage);
    }

    @Override
    public void onClick(View view) {
        // The trace call runs before the handler, so the click is reported even if the handler
        // throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$setHolderImage$167(this.arg$2, view);
    }
}
