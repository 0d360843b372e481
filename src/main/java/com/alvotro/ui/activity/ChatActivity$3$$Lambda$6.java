/*
 * Runnable posted by onUpdateMessage that keeps one LiveMessage and, when mHandler runs it, passes
 * it to _lambda$onUpdateMessage$144 to apply the update to the list and scroll to the last row.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.LiveMessage;

final /* synthetic */ class ChatActivity$3$$Lambda$6 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final LiveMessage arg$2;

    private ChatActivity$3$$Lambda$6(ChatActivity$3 outer, LiveMessage liveMessage) {
        this.arg$1 = outer;
        this.arg$2 = liveMessage;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, LiveMessage liveMessage) {
        return new ChatActivity$3$$Lambda$6(outer, liveMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, LiveMessage liveMessage) {
        return new ChatActivity$3$$Lambda$6(outer, liveMessage);
    }

    /**
     * The update reaches the list only here, on mHandler's thread, not on the caller's thread.
     */
    public void run() {
        this.arg$1._lambda$onUpdateMessage$144(this.arg$2);
    }
}
