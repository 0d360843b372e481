/*
 * Adapts a ChatActivity to View.OnTouchListener: every touch goes to NBSEventTrace.onTouchEvent,
 * then to _lambda$onCreate$136 with the same view and event.
 */
package com.alvotro.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class ChatActivity$$Lambda$11 implements View.OnTouchListener {
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$11(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static View.OnTouchListener get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$11(chatActivity);
    }

    public static View.OnTouchListener lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$11(chatActivity);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        NBSEventTrace.onTouchEvent(view, motionEvent);
        // The activity's boolean goes straight back to Android, where true marks the touch as
        // consumed and false leaves it unconsumed for the view to handle.
        return this.arg$1._lambda$onCreate$136(view, motionEvent);
    }
}
