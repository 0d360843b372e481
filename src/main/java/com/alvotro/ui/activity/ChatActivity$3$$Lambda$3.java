/*
 * Runnable posted by onNewMessage for each incoming message that passes the join-notice filter;
 * when run it hands the message to _lambda$onNewMessage$141, which replaces a matching list entry
 * or appends the message.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;

final /* synthetic */ class ChatActivity$3$$Lambda$3 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final ChatMessage arg$2;

    private ChatActivity$3$$Lambda$3(ChatActivity$3 outer, ChatMessage message) {
        this.arg$1 = outer;
        this.arg$2 = message;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, ChatMessage message) {
        return new ChatActivity$3$$Lambda$3(outer, message);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, ChatMessage message) {
        return new ChatActivity$3$$Lambda$3(outer, message);
    }

    /**
     * Runs on mHandler's thread, where the shared message list and adapter are changed.
     */
    public void run() {
        this.arg$1._lambda$onNewMessage$141(this.arg$2);
    }
}
