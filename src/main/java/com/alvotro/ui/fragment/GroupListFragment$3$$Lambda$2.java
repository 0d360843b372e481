/*
 * A Runnable that calls lambda$onLeaveGroup$271 on the given GroupListFragment$3. That call
 * refreshes the adapter and the no-data view; the Runnable carries no data of its own.
 */
package com.alvotro.ui.fragment;

final /* synthetic */ class GroupListFragment$3$$Lambda$2 implements Runnable {
    private final GroupListFragment$3 arg$1;

    private GroupListFragment$3$$Lambda$2(GroupListFragment$3 listener) {
        this.arg$1 = listener;
    }

    private static Runnable get$Lambda(GroupListFragment$3 listener) {
        return new GroupListFragment$3$$Lambda$2(listener);
    }

    public static Runnable lambdaFactory$(GroupListFragment$3 listener) {
        return new GroupListFragment$3$$Lambda$2(listener);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.lambda$onLeaveGroup$271();
    }
}
