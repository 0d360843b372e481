/*
 * Runnable posted by onLoadingFinish that carries the noMoreMessage flag and, when run, passes it
 * to _lambda$onLoadingFinish$145, which may show a toast and ends the pull-refresh indicator.
 */
package com.alvotro.ui.activity;

final /* synthetic */ class ChatActivity$3$$Lambda$7 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final boolean arg$2;

    private ChatActivity$3$$Lambda$7(ChatActivity$3 outer, boolean noMoreMessage) {
        this.arg$1 = outer;
        this.arg$2 = noMoreMessage;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, boolean noMoreMessage) {
        return new ChatActivity$3$$Lambda$7(outer, noMoreMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, boolean noMoreMessage) {
        return new ChatActivity$3$$Lambda$7(outer, noMoreMessage);
    }

    /**
     * The flag is a primitive copied at construction, so the value seen here is the one given to
     * onLoadingFinish.
     */
    public void run() {
        this.arg$1._lambda$onLoadingFinish$145(this.arg$2);
    }
}
