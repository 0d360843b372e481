/*
 * Dismiss listener for a PopupWindow that holds only its ChatListAdapter and, whenever the popup
 * closes, calls the adapter's _lambda$showDeletePopWindow$215 with no arguments.
 */
package com.alvotro.ui.adapter;

import android.widget.PopupWindow;

final class ChatListAdapter$$Lambda$40 implements PopupWindow.OnDismissListener {
    private final ChatListAdapter arg$1;

    private ChatListAdapter$$Lambda$40(ChatListAdapter chatListAdapter) {
        this.arg$1 = chatListAdapter;
    }

    private static PopupWindow.OnDismissListener get$Lambda(ChatListAdapter chatListAdapter) {
        return new ChatListAdapter$$Lambda$40(chatListAdapter);
    }

    public static PopupWindow.OnDismissListener lambdaFactory$(ChatListAdapter chatListAdapter) {
        // Each call returns a new listener bound to the given adapter.
        return new ChatListAdapter$$Lambda$40(chatListAdapter);
    }

    @Override
    public void onDismiss() {
        // This runs however the popup is closed, whether by a button handler or by other means, so
        // any cleanup placed there happens each time.
        this.arg$1._lambda$showDeletePopWindow$215();
    }
}
