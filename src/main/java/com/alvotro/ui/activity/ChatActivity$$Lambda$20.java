/*
 * Wraps a ChatActivity and one ChatMessage in a Runnable whose run calls _lambda$null$162 with
 * that message.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;

final class ChatActivity$$Lambda$20 implements Runnable {
    private final ChatActivity arg$1;
    private final ChatMessage arg$2;

    private ChatActivity$$Lambda$20(ChatActivity chatActivity, ChatMessage chatMessage) {
        this.arg$1 = chatActivity;
        this.arg$2 = chatMessage;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, ChatMessage chatMessage) {
        return new ChatActivity$$Lambda$20(chatActivity, chatMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, ChatMessage chatMessage) {
        // Each call returns a new object, so two Runnables built for the same message are distinct
        // objects and are not the same by reference.
        return new ChatActivity$$Lambda$20(chatActivity, chatMessage);
    }

    public void run() {
        this.arg$1._lambda$null$162(this.arg$2);
    }
}
