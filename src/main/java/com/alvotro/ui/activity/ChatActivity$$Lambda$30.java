/*
 * Adapts a ChatActivity to com.alvotro.util.Callback with no other captured values; onCallback
 * passes the received object straight to _lambda$null$124.
 */
package com.alvotro.ui.activity;

import com.alvotro.util.Callback;

final class ChatActivity$$Lambda$30 implements Callback {
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$30(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static Callback get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$30(chatActivity);
    }

    /**
     * Returns a new callback on each call, bound to the given activity.
     */
    public static Callback lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$30(chatActivity);
    }

    public void onCallback(Object obj) {
        this.arg$1._lambda$null$124(obj);
    }
}
