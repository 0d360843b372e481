/*
 * Click listener that carries a ChatListAdapter and a String rather than a message. A click is
 * reported to NBSEventTrace and then the stored text and the view go to the adapter's
 * _lambda$setTipsLayout$200.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatListAdapter$$Lambda$34 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    /**
     * The text is fixed when the listener is created, and the same value reaches the handler on
     * every click.
     */
    private final String arg$2;

    private ChatListAdapter$$Lambda$34(ChatListAdapter chatListAdapter, String text) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = text;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, String text) {
        return new ChatListAdapter$$Lambda$34(chatListAdapter, text);
    }

    /**
     * The constructor is private, so callers obtain a new listener here, one per call.
     */
    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, String text) {
        return new ChatListAdapter$$Lambda$34(chatListAdapter, text);
    }

    @Override
    public void onClick(View view) {
        // The trace is recorded before the handler runs, even if the handler then throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$setTipsLayout$200(this.arg$2, view);
    }
}
