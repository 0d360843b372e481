/*
 * Packages a ChatActivity, an njs Message and two ChatMessage values into a Runnable; run forwards
 * the Message first, then both ChatMessage values, to _lambda$null$152.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Message;

final class ChatActivity$$Lambda$26 implements Runnable {
    private final ChatActivity arg$1;
    private final Message arg$2;
    private final ChatMessage arg$3;
    private final ChatMessage arg$4;

    private ChatActivity$$Lambda$26(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2) {
        this.arg$1 = chatActivity;
        this.arg$2 = message;
        this.arg$3 = chatMessage;
        this.arg$4 = chatMessage2;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2) {
        return new ChatActivity$$Lambda$26(chatActivity, message, chatMessage, chatMessage2);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2) {
        return new ChatActivity$$Lambda$26(chatActivity, message, chatMessage, chatMessage2);
    }

    public void run() {
        // All three values were fixed when the Runnable was built, so a delayed run uses them as
        // captured; the objects are shared rather than copied, so any later change to them is seen
        // here.
        this.arg$1._lambda$null$152(this.arg$2, this.arg$3, this.arg$4);
    }
}
