/*
 * Captures a ChatActivity, a String and a raw List, as the adapter for
 * _lambda$onActivityResult$150 does, but routes to _lambda$onActivityResult$151; onCallback
 * appends the incoming object after the captured values.
 */
package com.alvotro.ui.activity;

import com.alvotro.util.Callback;

import java.util.List;

final class ChatActivity$$Lambda$14 implements Callback {
    private final ChatActivity arg$1;
    private final String arg$2;
    private final List arg$3;

    private ChatActivity$$Lambda$14(ChatActivity chatActivity, String str, List list) {
        this.arg$1 = chatActivity;
        this.arg$2 = str;
        this.arg$3 = list;
    }

    private static Callback get$Lambda(ChatActivity chatActivity, String str, List list) {
        return new ChatActivity$$Lambda$14(chatActivity, str, list);
    }

    public static Callback lambdaFactory$(ChatActivity chatActivity, String str, List list) {
        return new ChatActivity$$Lambda$14(chatActivity, str, list);
    }

    /**
     * The String and List are the values fixed when lambdaFactory$ was called, not the activity's
     * current state.
     */
    public void onCallback(Object obj) {
        this.arg$1._lambda$onActivityResult$151(this.arg$2, this.arg$3, obj);
    }
}
