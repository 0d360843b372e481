/*
 * Click listener that binds a ChatListAdapter to one ChatMessage and the Dialog it came from. A
 * click is reported to NBSEventTrace, then the message, the dialog and the view go to the
 * adapter's _lambda$showCancleDialog$210, which can act on the message and close or keep that same
 * dialog.
 */
package com.alvotro.ui.adapter;

import android.app.Dialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$36 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    private final ChatMessage arg$2;
    /**
     * The dialog is held so the handler acts on the same dialog whose button was pressed, not on
     * another one.
     */
    private final Dialog arg$3;

    private ChatListAdapter$$Lambda$36(ChatListAdapter chatListAdapter, ChatMessage chatMessage, Dialog dialog) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
        this.arg$3 = dialog;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage, Dialog dialog) {
        return new ChatListAdapter$$Lambda$36(chatListAdapter, chatMessage, dialog);
    }

    /**
     * The parameter order is adapter, message, dialog, matching the order in which the handler
     * receives them.
     */
    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage, Dialog dialog) {
        return new ChatListAdapter$$Lambda$36(chatListAdapter, chatMessage, dialog);
    }

    @Override
    public void onClick(View view) {
        // The trace runs first, so it is recorded even if the handler throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$showCancleDialog$210(this.arg$2, this.arg$3, view);
    }
}
