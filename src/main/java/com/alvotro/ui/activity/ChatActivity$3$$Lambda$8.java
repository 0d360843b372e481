/*
 * Runnable posted by onClear with no captured data; when run it calls _lambda$onClear$146, which
 * empties the message list and redraws it.
 */
package com.alvotro.ui.activity;

final /* synthetic */ class ChatActivity$3$$Lambda$8 implements Runnable {
    private final ChatActivity$3 arg$1;

    private ChatActivity$3$$Lambda$8(ChatActivity$3 outer) {
        this.arg$1 = outer;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer) {
        return new ChatActivity$3$$Lambda$8(outer);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer) {
        return new ChatActivity$3$$Lambda$8(outer);
    }

    public void run() {
        this.arg$1._lambda$onClear$146();
    }
}
