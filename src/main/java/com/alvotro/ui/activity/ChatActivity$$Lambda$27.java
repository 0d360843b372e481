/*
 * Packages a ChatActivity, an njs Message, two ChatMessage values and a String into a Runnable
 * whose run hands the four values, in stored order, to _lambda$null$137.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Message;

final class ChatActivity$$Lambda$27 implements Runnable {
    private final ChatActivity arg$1;
    private final Message arg$2;
    private final ChatMessage arg$3;
    private final ChatMessage arg$4;
    private final String arg$5;

    private ChatActivity$$Lambda$27(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2, String str) {
        this.arg$1 = chatActivity;
        this.arg$2 = message;
        this.arg$3 = chatMessage;
        this.arg$4 = chatMessage2;
        this.arg$5 = str;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2, String str) {
        return new ChatActivity$$Lambda$27(chatActivity, message, chatMessage, chatMessage2, str);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2, String str) {
        return new ChatActivity$$Lambda$27(chatActivity, message, chatMessage, chatMessage2, str);
    }

    public void run() {
        // The order here is Message, then the two ChatMessage values, then the String; this
        // differs from the Callback for _lambda$sendMessage$138, where the Message arrives after
        // the captured values, so keep each in its own order.
        this.arg$1._lambda$null$137(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
