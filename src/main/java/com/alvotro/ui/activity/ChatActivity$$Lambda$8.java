/*
 * Resize listener bound to one ChatActivity that passes each PullLoadMoreListView size change to
 * the activity's _lambda$onCreate$131, keeping the order new width, new height, old width, old
 * height.
 */
package com.alvotro.ui.activity;

import com.alvotro.ui.widgets.PullLoadMoreListView;

final /* synthetic */ class ChatActivity$$Lambda$8 implements PullLoadMoreListView.OnResizeListener {
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$8(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static PullLoadMoreListView.OnResizeListener get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$8(chatActivity);
    }

    public static PullLoadMoreListView.OnResizeListener lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$8(chatActivity);
    }

    /**
     * Unlike the click listeners here, nothing is reported to NBSEventTrace; the four sizes are
     * passed through unchanged.
     */
    public void OnResize(int width, int height, int oldWidth, int oldHeight) {
        this.arg$1._lambda$onCreate$131(width, height, oldWidth, oldHeight);
    }
}
