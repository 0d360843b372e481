/*
 * Click listener that keeps only a Dialog and, after reporting the click to NBSEventTrace, calls
 * the static ChatListAdapter._lambda$showCancleDialog$211 with that dialog and the view.
 */
package com.alvotro.ui.adapter;

import android.app.Dialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatListAdapter$$Lambda$37 implements View.OnClickListener {
    /**
     * No adapter is stored because the handler is static and needs only the dialog.
     */
    private final Dialog arg$1;

    private ChatListAdapter$$Lambda$37(Dialog dialog) {
        this.arg$1 = dialog;
    }

    private static View.OnClickListener get$Lambda(Dialog dialog) {
        return new ChatListAdapter$$Lambda$37(dialog);
    }

    public static View.OnClickListener lambdaFactory$(Dialog dialog) {
        return new ChatListAdapter$$Lambda$37(dialog);
    }

    @Override
    public void onClick(View view) {
        // Tracing runs before the handler, so the event is kept even if the handler throws.
        NBSEventTrace.onClickEvent(view);
        ChatListAdapter._lambda$showCancleDialog$211(this.arg$1, view);
    }
}
