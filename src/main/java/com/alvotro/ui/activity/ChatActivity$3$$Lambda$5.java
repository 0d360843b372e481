/*
 * Runnable posted by onUndoMessage that holds a message id and a resource id and, when run, passes
 * both to _lambda$onUndoMessage$143, which removes the entry just like a delete.
 */
package com.alvotro.ui.activity;

final /* synthetic */ class ChatActivity$3$$Lambda$5 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final long arg$2;
    private final long arg$3;

    /**
     * The ids are stored as primitive longs, fixed from construction until the handler runs this
     * Runnable.
     */
    private ChatActivity$3$$Lambda$5(ChatActivity$3 outer, long messageId, long resourceId) {
        this.arg$1 = outer;
        this.arg$2 = messageId;
        this.arg$3 = resourceId;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, long messageId, long resourceId) {
        return new ChatActivity$3$$Lambda$5(outer, messageId, resourceId);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, long messageId, long resourceId) {
        return new ChatActivity$3$$Lambda$5(outer, messageId, resourceId);
    }

    public void run() {
        this.arg$1._lambda$onUndoMessage$143(this.arg$2, this.arg$3);
    }
}
