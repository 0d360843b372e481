/*
 * Runnable that stores a ChatListAdapter, a Message, a ChatMessage and a NetRequest, and on run
 * calls the adapter's _lambda$null$216 with the last three. The work can be posted elsewhere while
 * the captured values stay fixed until it runs.
 */
package com.alvotro.ui.adapter;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.Message;

final class ChatListAdapter$$Lambda$44 implements Runnable {
    private final ChatListAdapter arg$1;
    private final Message arg$2;
    private final ChatMessage arg$3;
    /**
     * The request comes last here, whereas the other runnable stores it before the chat message,
     * so each follows its own handler's parameter order.
     */
    private final NetRequest arg$4;

    private ChatListAdapter$$Lambda$44(ChatListAdapter chatListAdapter, Message message, ChatMessage chatMessage, NetRequest netRequest) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = message;
        this.arg$3 = chatMessage;
        this.arg$4 = netRequest;
    }

    private static Runnable get$Lambda(ChatListAdapter chatListAdapter, Message message, ChatMessage chatMessage, NetRequest netRequest) {
        return new ChatListAdapter$$Lambda$44(chatListAdapter, message, chatMessage, netRequest);
    }

    public static Runnable lambdaFactory$(ChatListAdapter chatListAdapter, Message message, ChatMessage chatMessage, NetRequest netRequest) {
        // Every call makes a new runnable, so posting it twice runs the handler twice with the
        // same values.
        return new ChatListAdapter$$Lambda$44(chatListAdapter, message, chatMessage, netRequest);
    }

    @Override
    public void run() {
        // The adapter is only the receiver and is not one of the arguments.
        this.arg$1._lambda$null$216(this.arg$2, this.arg$3, this.arg$4);
    }
}
