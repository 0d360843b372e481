/*
 * Click listener that holds a ChatListAdapter, one ChatMessage and the PopupWindow shown for it. A
 * click is reported to NBSEventTrace, then the message, the popup and the view are passed to the
 * adapter's _lambda$showDeletePopWindow$213, so that the handler acts on the right message and can
 * dismiss the matching popup.
 */
package com.alvotro.ui.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$38 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    private final ChatMessage arg$2;
    /**
     * The popup is kept so the handler can reach the exact window this button belongs to.
     */
    private final PopupWindow arg$3;

    private ChatListAdapter$$Lambda$38(ChatListAdapter chatListAdapter, ChatMessage chatMessage, PopupWindow popupWindow) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
        this.arg$3 = popupWindow;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage, PopupWindow popupWindow) {
        return new ChatListAdapter$$Lambda$38(chatListAdapter, chatMessage, popupWindow);
    }

    /**
     * The arguments are stored in the order adapter, message, popup, which is the order the
     * handler takes them.
     */
    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage, PopupWindow popupWindow) {
        return new ChatListAdapter$$Lambda$38(chatListAdapter, chatMessage, popupWindow);
    }

    @Override
    public void onClick(View view) {
        // Reporting happens first, so the click is traced even if the handler throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$showDeletePopWindow$213(this.arg$2, this.arg$3, view);
    }
}
