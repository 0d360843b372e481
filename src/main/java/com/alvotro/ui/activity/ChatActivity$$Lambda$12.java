/*
 * Binds a ChatActivity, two ChatMessage values and a String into a com.alvotro.njs.Callback; when
 * call fires, the captured values and the callback's own object and Message are all passed to
 * _lambda$sendMessage$138.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class ChatActivity$$Lambda$12 implements Callback {
    private final ChatActivity arg$1;
    private final ChatMessage arg$2;
    private final ChatMessage arg$3;
    private final String arg$4;

    private ChatActivity$$Lambda$12(ChatActivity chatActivity, ChatMessage chatMessage, ChatMessage chatMessage2, String str) {
        this.arg$1 = chatActivity;
        this.arg$2 = chatMessage;
        this.arg$3 = chatMessage2;
        this.arg$4 = str;
    }

    private static Callback get$Lambda(ChatActivity chatActivity, ChatMessage chatMessage, ChatMessage chatMessage2, String str) {
        return new ChatActivity$$Lambda$12(chatActivity, chatMessage, chatMessage2, str);
    }

    public static Callback lambdaFactory$(ChatActivity chatActivity, ChatMessage chatMessage, ChatMessage chatMessage2, String str) {
        return new ChatActivity$$Lambda$12(chatActivity, chatMessage, chatMessage2, str);
    }

    public void call(Object obj, Message message) {
        // The captured values come first, then the callback arguments; arg$2 and arg$3 share a
        // type, so swapping them would still compile but would hand the messages to the wrong
        // parameters.
        this.arg$1._lambda$sendMessage$138(this.arg$2, this.arg$3, this.arg$4, obj, message);
    }
}
