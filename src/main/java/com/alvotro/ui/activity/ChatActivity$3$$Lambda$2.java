/*
 * Runnable posted by onMessageList that carries one loaded page of messages and, when mHandler
 * runs it, hands that same list reference to _lambda$onMessageList$140, which reverses and
 * prepends it.
 */
package com.alvotro.ui.activity;

import java.util.List;

final /* synthetic */ class ChatActivity$3$$Lambda$2 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final List arg$2;

    private ChatActivity$3$$Lambda$2(ChatActivity$3 outer, List messages) {
        this.arg$1 = outer;
        this.arg$2 = messages;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, List messages) {
        return new ChatActivity$3$$Lambda$2(outer, messages);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, List messages) {
        return new ChatActivity$3$$Lambda$2(outer, messages);
    }

    /**
     * The list is reversed in place by the called method.
     */
    public void run() {
        this.arg$1._lambda$onMessageList$140(this.arg$2);
    }
}
