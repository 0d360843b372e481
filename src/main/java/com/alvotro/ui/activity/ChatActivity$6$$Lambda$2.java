/*
 * Runnable that holds one ChatMessage and, when run, calls markFinished on the enclosing
 * ChatActivity$6 with that message.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;

final /* synthetic */ class ChatActivity$6$$Lambda$2 implements Runnable {
    private final ChatActivity$6 arg$1;
    private final ChatMessage arg$2;

    private ChatActivity$6$$Lambda$2(ChatActivity$6 outer, ChatMessage chatMessage) {
        this.arg$1 = outer;
        this.arg$2 = chatMessage;
    }

    private static Runnable get$Lambda(ChatActivity$6 outer, ChatMessage chatMessage) {
        return new ChatActivity$6$$Lambda$2(outer, chatMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity$6 outer, ChatMessage chatMessage) {
        return new ChatActivity$6$$Lambda$2(outer, chatMessage);
    }

    /**
     * Only the message is passed here; unlike the progress Runnable, no uploaded or total sizes
     * are carried.
     */
    public void run() {
        this.arg$1.markFinished(this.arg$2);
    }
}
