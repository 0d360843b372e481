/*
 * Adapts a ChatActivity to PullLoadMoreListView.OnRefreshListener, so a refresh on the list runs
 * the activity's _lambda$onCreate$135; unlike the click adapters, it passes no arguments and
 * reports nothing to NBSEventTrace.
 */
package com.alvotro.ui.activity;

import com.alvotro.ui.widgets.PullLoadMoreListView;

final class ChatActivity$$Lambda$10 implements PullLoadMoreListView.OnRefreshListener {
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$10(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static PullLoadMoreListView.OnRefreshListener get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$10(chatActivity);
    }

    public static PullLoadMoreListView.OnRefreshListener lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$10(chatActivity);
    }

    public void onRefresh() {
        this.arg$1._lambda$onCreate$135();
    }
}
