/*
 * Runnable that onGroupInfo posts to the activity's mHandler; it keeps the listener and the
 * received Group and, when run, applies that group to the title and input area through
 * _lambda$onGroupInfo$139.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.Group;

final /* synthetic */ class ChatActivity$3$$Lambda$1 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final Group arg$2;

    private ChatActivity$3$$Lambda$1(ChatActivity$3 outer, Group group) {
        this.arg$1 = outer;
        this.arg$2 = group;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, Group group) {
        return new ChatActivity$3$$Lambda$1(outer, group);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, Group group) {
        return new ChatActivity$3$$Lambda$1(outer, group);
    }

    /**
     * Runs on mHandler's thread, so the view changes in the called method happen there.
     */
    public void run() {
        this.arg$1._lambda$onGroupInfo$139(this.arg$2);
    }
}
