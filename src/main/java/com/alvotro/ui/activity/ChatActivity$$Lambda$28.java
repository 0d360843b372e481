/*
 * Binds a ChatActivity and a String into a com.alvotro.util.Callback; onCallback passes the
 * String, then the received object, to _lambda$null$133.
 */
package com.alvotro.ui.activity;

import com.alvotro.util.Callback;

final class ChatActivity$$Lambda$28 implements Callback {
    private final ChatActivity arg$1;
    private final String arg$2;

    private ChatActivity$$Lambda$28(ChatActivity chatActivity, String str) {
        this.arg$1 = chatActivity;
        this.arg$2 = str;
    }

    private static Callback get$Lambda(ChatActivity chatActivity, String str) {
        return new ChatActivity$$Lambda$28(chatActivity, str);
    }

    public static Callback lambdaFactory$(ChatActivity chatActivity, String str) {
        return new ChatActivity$$Lambda$28(chatActivity, str);
    }

    /**
     * The object is forwarded as an Object, with no cast or null check here.
     */
    public void onCallback(Object obj) {
        this.arg$1._lambda$null$133(this.arg$2, obj);
    }
}
