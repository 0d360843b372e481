/*
 * Adapts a ChatActivity to View.OnClickListener: each click goes first to
 * NBSEventTrace.onClickEvent, then the same view goes to _lambda$onCreate$125.
 */
package com.alvotro.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatActivity$$Lambda$2 implements View.OnClickListener {
    /**
     * The target activity is fixed by the private constructor, so one instance always forwards to
     * the same activity.
     */
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$2(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static View.OnClickListener get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$2(chatActivity);
    }

    public static View.OnClickListener lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$2(chatActivity);
    }

    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$onCreate$125(view);
    }
}
