/*
 * Adapts a ChatActivity to View.OnClickListener: each click first goes to
 * NBSEventTrace.onClickEvent, then the same view goes to the activity's _lambda$onCreate$122.
 */
package com.alvotro.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatActivity$$Lambda$1 implements View.OnClickListener {
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$1(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static View.OnClickListener get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$1(chatActivity);
    }

    /**
     * This is the public way to build the listener, since the constructor is private; each call
     * returns a new instance bound to the given activity.
     */
    public static View.OnClickListener lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$1(chatActivity);
    }

    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$onCreate$122(view);
    }
}
