/*
 * Click listener holding a ChatListAdapter, one ChatMessage and a Dialog. Each click is reported
 * to NBSEventTrace, then the message, the dialog and the view are passed to the adapter's
 * _lambda$null$202, tying the action to that message and giving the handler the same dialog.
 */
package com.alvotro.ui.adapter;

import android.app.Dialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class ChatListAdapter$$Lambda$46 implements View.OnClickListener {
    private final ChatListAdapter arg$1;
    private final ChatMessage arg$2;
    /**
     * The dialog reference lets the handler act on the specific dialog this button is in.
     */
    private final Dialog arg$3;

    private ChatListAdapter$$Lambda$46(ChatListAdapter chatListAdapter, ChatMessage chatMessage, Dialog dialog) {
        this.arg$1 = chatListAdapter;
        this.arg$2 = chatMessage;
        this.arg$3 = dialog;
    }

    private static View.OnClickListener get$Lambda(ChatListAdapter chatListAdapter, ChatMessage chatMessage, Dialog dialog) {
        return new ChatListAdapter$$Lambda$46(chatListAdapter, chatMessage, dialog);
    }

    public static View.OnClickListener lambdaFactory$(ChatListAdapter chatListAdapter, ChatMessage chatMessage, Dialog dialog) {
        // The parameter order, message then dialog, matches the handler's parameters.
        return new ChatListAdapter$$Lambda$46(chatListAdapter, chatMessage, dialog);
    }

    @Override
    public void onClick(View view) {
        // The trace comes first and is kept even if the handler throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$null$202(this.arg$2, this.arg$3, view);
    }
}
