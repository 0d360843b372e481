/*
 * Binds a ChatActivity, a String and a raw List into a com.alvotro.util.Callback; onCallback
 * forwards both captured values, then the object it receives, to _lambda$onActivityResult$150.
 */
package com.alvotro.ui.activity;

import com.alvotro.util.Callback;

import java.util.List;

final class ChatActivity$$Lambda$13 implements Callback {
    private final ChatActivity arg$1;
    private final String arg$2;
    /**
     * This is a raw List, so element types are not checked here; the reference is kept rather than
     * copied, so later changes to the list are visible when the callback fires.
     */
    private final List arg$3;

    private ChatActivity$$Lambda$13(ChatActivity chatActivity, String str, List list) {
        this.arg$1 = chatActivity;
        this.arg$2 = str;
        this.arg$3 = list;
    }

    private static Callback get$Lambda(ChatActivity chatActivity, String str, List list) {
        return new ChatActivity$$Lambda$13(chatActivity, str, list);
    }

    public static Callback lambdaFactory$(ChatActivity chatActivity, String str, List list) {
        return new ChatActivity$$Lambda$13(chatActivity, str, list);
    }

    public void onCallback(Object obj) {
        this.arg$1._lambda$onActivityResult$150(this.arg$2, this.arg$3, obj);
    }
}
