/*
 * Callback that carries a ChatListAdapter, one ChatMessage and the NetRequest for it. When call
 * delivers a result, it forwards the stored message and request, followed by the received data and
 * Message, to the adapter's _lambda$retrySendMessage$217, linking the reply to the message that
 * was sent.
 */
package com.alvotro.ui.adapter;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class ChatListAdapter$$Lambda$41 implements Callback {
    private final ChatListAdapter arg$1;
    private final ChatMessage arg$2;
    /**
     * The request is stored with the message so the handler can see which request produced the
     * reply.
     */
    private final NetRequest arg$3;

    private ChatListAdapter$$Lambda$41(ChatListAdapter chatListAdapter, ChatMessage chatMessage, NetRequest netRequest) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
        this.arg$3 = netRequest;
    }

    private static Callback get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage, NetRequest netRequest) {
        return new ChatListAdapter$$Lambda$41(chatListAdapter, chatMessage, netRequest);
    }

    public static Callback lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage, NetRequest netRequest) {
        // The order is message then request, which differs from the similar callback that stores
        // request then message, so each must match its own handler.
        return new ChatListAdapter$$Lambda$41(chatListAdapter, chatMessage, netRequest);
    }

    @Override
    public void call(Object data, Message message) {
        // The data and the Message are passed through unchanged after the two stored values.
        this.arg$1._lambda$retrySendMessage$217(this.arg$2, this.arg$3, data, message);
    }
}
