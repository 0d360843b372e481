/*
 * Wraps a ChatActivity in a Runnable with nothing else captured; run calls _lambda$null$123 on
 * that activity.
 */
package com.alvotro.ui.activity;

final class ChatActivity$$Lambda$31 implements Runnable {
    /**
     * This is a final reference to the activity, set once, so the Runnable keeps the activity
     * reachable for as long as the Runnable is held.
     */
    private final ChatActivity arg$1;

    private ChatActivity$$Lambda$31(ChatActivity chatActivity) {
        this.arg$1 = chatActivity;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$31(chatActivity);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity) {
        return new ChatActivity$$Lambda$31(chatActivity);
    }

    public void run() {
        this.arg$1._lambda$null$123();
    }
}
