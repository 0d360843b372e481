/*
 * Runnable that stores a ChatListAdapter, a Message, a NetRequest and a ChatMessage, and on run
 * calls the adapter's _lambda$null$218 with the last three. It lets that work be handed to
 * whatever executes a Runnable while the values stay fixed until it runs.
 */
package com.alvotro.ui.adapter;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.Message;

final class ChatListAdapter$$Lambda$43 implements Runnable {
    private final ChatListAdapter arg$1;
    private final Message arg$2;
    private final NetRequest arg$3;
    /**
     * All captured values are final, so the handler sees them as they were when the runnable was
     * made, even if it runs later.
     */
    private final ChatMessage arg$4;

    private ChatListAdapter$$Lambda$43(ChatListAdapter chatListAdapter, Message message, NetRequest netRequest, ChatMessage chatMessage) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = message;
        this.arg$3 = netRequest;
        this.arg$4 = chatMessage;
    }

    private static Runnable get$Lambda(ChatListAdapter chatListAdapter, Message message, NetRequest netRequest, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$43(chatListAdapter, message, netRequest, chatMessage);
    }

    public static Runnable lambdaFactory$(ChatListAdapter chatListAdapter, Message message, NetRequest netRequest, ChatMessage chatMessage) {
        // The parameter order is message, request, chat message, and run passes them in that same
        // order.
        return new ChatListAdapter$$Lambda$43(chatListAdapter, message, netRequest, chatMessage);
    }

    @Override
    public void run() {
        // The adapter is only the receiver and is not passed as an argument.
        this.arg$1._lambda$null$218(this.arg$2, this.arg$3, this.arg$4);
    }
}
