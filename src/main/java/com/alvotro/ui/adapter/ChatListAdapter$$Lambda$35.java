/*
 * Long-press listener holding a ChatListAdapter, a boolean flag and one ChatMessage. On a long
 * press it forwards the flag, the message and the view to the adapter's
 * _lambda$longClickShowDialog$208 and returns that method's answer unchanged. Unlike the tap
 * listeners, it makes no trace call.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$35 implements View.OnLongClickListener {
    private final ChatListAdapter arg$1;
    /**
     * The flag is fixed per listener, so one message may get different long-press behaviour
     * depending on the value chosen when the listener was made.
     */
    private final boolean arg$2;
    private final ChatMessage arg$3;

    private ChatListAdapter$$Lambda$35(ChatListAdapter chatListAdapter, boolean flag, ChatMessage chatMessage) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = flag;
        this.arg$3 = chatMessage;
    }

    private static View.OnLongClickListener get$Lambda(ChatListAdapter chatListAdapter, boolean flag, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$35(chatListAdapter, flag, chatMessage);
    }

    /**
     * Arguments are stored in the same order as the handler's parameters: flag, then message.
     */
    public static View.OnLongClickListener lambdaFactory$(ChatListAdapter chatListAdapter, boolean flag, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$35(chatListAdapter, flag, chatMessage);
    }

    @Override
    public boolean onLongClick(View view) {
        // Under the Android contract, returning true marks the long press as consumed, so the view
        // fires no ordinary click afterwards, while false lets it through.
        return this.arg$1._lambda$longClickShowDialog$208(this.arg$2, this.arg$3, view);
    }
}
