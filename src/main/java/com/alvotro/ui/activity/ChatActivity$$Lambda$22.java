/*
 * Wraps a ChatActivity and a ChatMessage in a Runnable whose run forwards that message to
 * _lambda$null$157.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;

final class ChatActivity$$Lambda$22 implements Runnable {
    private final ChatActivity arg$1;
    /**
     * The message is fixed at construction; if run happens later, it uses this reference, not any
     * newer message the activity holds.
     */
    private final ChatMessage arg$2;

    private ChatActivity$$Lambda$22(ChatActivity chatActivity, ChatMessage chatMessage) {
        this.arg$1 = chatActivity;
        this.arg$2 = chatMessage;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, ChatMessage chatMessage) {
        return new ChatActivity$$Lambda$22(chatActivity, chatMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, ChatMessage chatMessage) {
        return new ChatActivity$$Lambda$22(chatActivity, chatMessage);
    }

    public void run() {
        this.arg$1._lambda$null$157(this.arg$2);
    }
}
