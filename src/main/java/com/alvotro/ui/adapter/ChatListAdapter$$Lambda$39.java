/*
 * Click listener that keeps only a PopupWindow and, after tracing the click through NBSEventTrace,
 * calls the static ChatListAdapter._lambda$showDeletePopWindow$214 with that popup and the view.
 */
package com.alvotro.ui.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatListAdapter$$Lambda$39 implements View.OnClickListener {
    /**
     * No adapter or message is needed, because the static handler works only with this popup.
     */
    private final PopupWindow arg$1;

    private ChatListAdapter$$Lambda$39(PopupWindow popupWindow) {
        this.arg$1 = popupWindow;
    }

    private static View.OnClickListener get$Lambda(PopupWindow popupWindow) {
        return new ChatListAdapter$$Lambda$39(popupWindow);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow) {
        return new ChatListAdapter$$Lambda$39(popupWindow);
    }

    @Override
    public void onClick(View view) {
        // The trace is recorded before the handler runs.
        NBSEventTrace.onClickEvent(view);
        ChatListAdapter._lambda$showDeletePopWindow$214(this.arg$1, view);
    }
}
