/*
 * Captures the error and the Message from a GroupListFragment$6 request callback in a Runnable.
 * lambda$call$280 then handles the reply when the fragment's handler runs it.
 */
package com.alvotro.ui.fragment;

import com.alvotro.njs.Message;

final /* synthetic */ class GroupListFragment$6$$Lambda$1 implements Runnable {
    private final Object arg$2;
    private final Message arg$3;
    private final GroupListFragment$6 arg$1;

    private GroupListFragment$6$$Lambda$1(GroupListFragment$6 callback, Object obj, Message message) {
        this.arg$1 = callback;
        this.arg$2 = obj;
        this.arg$3 = message;
    }

    private static Runnable get$Lambda(GroupListFragment$6 callback, Object obj, Message message) {
        return new GroupListFragment$6$$Lambda$1(callback, obj, message);
    }

    /**
     * Each call builds a new Runnable holding the callback, the error and the message by
     * reference.
     */
    public static Runnable lambdaFactory$(GroupListFragment$6 callback, Object obj, Message message) {
        return new GroupListFragment$6$$Lambda$1(callback, obj, message);
    }

    @Override // java.lang.Runnable
    public void run() {
        // The arguments go back in the callback's own order, error then message, although the
        // fields are numbered arg$2 and arg$3.
        this.arg$1.lambda$call$280(this.arg$2, this.arg$3);
    }
}
