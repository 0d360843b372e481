/*
 * Wraps a ChatActivity and a String in a Runnable whose run calls _lambda$null$132 with that
 * String.
 */
package com.alvotro.ui.activity;

final class ChatActivity$$Lambda$29 implements Runnable {
    private final ChatActivity arg$1;
    /**
     * The String is fixed at construction and passed unchanged on every run.
     */
    private final String arg$2;

    private ChatActivity$$Lambda$29(ChatActivity chatActivity, String str) {
        this.arg$1 = chatActivity;
        this.arg$2 = str;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, String str) {
        return new ChatActivity$$Lambda$29(chatActivity, str);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, String str) {
        return new ChatActivity$$Lambda$29(chatActivity, str);
    }

    public void run() {
        this.arg$1._lambda$null$132(this.arg$2);
    }
}
