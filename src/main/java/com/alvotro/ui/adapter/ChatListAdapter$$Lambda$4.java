/*
 * Click listener bound to a ChatListAdapter and one ChatMessage. Each click is reported to
 * NBSEventTrace, and then the message and the view are passed to the adapter's
 * _lambda$setHolderImage$168.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$4 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    /**
     * The message is fixed once the listener is created, so a reused row must get a new listener
     * for a different message.
     */
    private final ChatMessage arg$2;

    private ChatListAdapter$$Lambda$4(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$4(chatListAdapter, chatMessage);
    }

    /**
     * The constructor is private, so this factory is how instances are made, a new one for every
     * call.
     */
    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$4(chatListAdapter, chatMessage);
    }

    @Override
    public void onClick(View view) {
        // The trace runs first and is recorded even if the handler throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$setHolderImage$168(this.arg$2, view);
    }
}
