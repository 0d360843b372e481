/*
 * Click listener bound to one ChatActivity: each click goes to NBSEventTrace first and then, with
 * the same view, to the activity's _lambda$onCreate$128.
 */
package com.alvotro.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final /* synthetic */ class ChatActivity$$Lambda$5 implements View.OnClickListener {
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$5(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static View.OnClickListener get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$5(chatActivity);
    }

    /**
     * Each call returns a distinct listener instance holding the given activity.
     */
    public static View.OnClickListener lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$5(chatActivity);
    }

    public void onClick(View view) {
        // Reporting precedes the handler, so a failing handler still leaves the click recorded.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$onCreate$128(view);
    }
}
