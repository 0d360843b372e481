/*
 * Wraps the fragment's _lambda$null$264 in a Runnable bound to one fragment, so the call can be
 * handed to a handler or thread and run later.
 */
package com.alvotro.ui.fragment;

final /* synthetic */ class GroupListFragment$$Lambda$13 implements Runnable {
    private final GroupListFragment arg$1;

    private GroupListFragment$$Lambda$13(GroupListFragment groupListFragment) {
        this.arg$1 = groupListFragment;
    }

    private static Runnable get$Lambda(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$13(groupListFragment);
    }

    /**
     * Every call returns a new Runnable that captures the given fragment.
     */
    public static Runnable lambdaFactory$(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$13(groupListFragment);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1._lambda$null$264();
    }
}
