/*
 * Callback holding a ChatListAdapter, one NetRequest and one ChatMessage. When call fires, it
 * passes the stored request and message, then the received data and Message, to the adapter's
 * _lambda$retrySendMessage$219, so the reply stays tied to the message being sent.
 */
package com.alvotro.ui.adapter;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class ChatListAdapter$$Lambda$42 implements Callback {
    private final ChatListAdapter arg$1;
    private final NetRequest arg$2;
    /**
     * The message is kept for as long as the callback lives, so the handler still has it when a
     * late reply arrives.
     */
    private final ChatMessage arg$3;

    private ChatListAdapter$$Lambda$42(ChatListAdapter chatListAdapter, NetRequest netRequest, ChatMessage chatMessage) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = netRequest;
        this.arg$3 = chatMessage;
    }

    private static Callback get$Lambda(ChatListAdapter chatListAdapter, NetRequest netRequest, ChatMessage chatMessage) {
        return new ChatListAdapter$$Lambda$42(chatListAdapter, netRequest, chatMessage);
    }

    public static Callback lambdaFactory$(ChatListAdapter chatListAdapter, NetRequest netRequest, ChatMessage chatMessage) {
        // The order here is request then message, matching _lambda$retrySendMessage$219 and not
        // the callback that stores message first.
        return new ChatListAdapter$$Lambda$42(chatListAdapter, netRequest, chatMessage);
    }

    @Override
    public void call(Object data, Message message) {
        // The data and Message from the caller follow the stored values without change.
        this.arg$1._lambda$retrySendMessage$219(this.arg$2, this.arg$3, data, message);
    }
}
