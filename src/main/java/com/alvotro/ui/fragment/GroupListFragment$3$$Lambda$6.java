/*
 * Captures a Group together with the GroupListFragment$3 listener, so lambda$topGroup$275 can move
 * that group to the top of the fragment's list when the handler runs this Runnable.
 */
package com.alvotro.ui.fragment;

import com.alvotro.entity.Group;

final /* synthetic */ class GroupListFragment$3$$Lambda$6 implements Runnable {
    private final Group arg$2;
    private final GroupListFragment$3 arg$1;

    private GroupListFragment$3$$Lambda$6(GroupListFragment$3 listener, Group group) {
        this.arg$1 = listener;
        this.arg$2 = group;
    }

    private static Runnable get$Lambda(GroupListFragment$3 listener, Group group) {
        return new GroupListFragment$3$$Lambda$6(listener, group);
    }

    /**
     * A new Runnable is made per call, holding the given group by reference.
     */
    public static Runnable lambdaFactory$(GroupListFragment$3 listener, Group group) {
        return new GroupListFragment$3$$Lambda$6(listener, group);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.lambda$topGroup$275(this.arg$2);
    }
}
