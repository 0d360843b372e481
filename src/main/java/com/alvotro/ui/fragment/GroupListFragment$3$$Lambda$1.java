/*
 * Carries a group list received by GroupListFragment$3 into a Runnable. When the fragment's
 * handler runs it, lambda$onGroupList$270 applies the list instead of it being applied on the
 * delivering thread.
 */
package com.alvotro.ui.fragment;

import java.util.List;

final /* synthetic */ class GroupListFragment$3$$Lambda$1 implements Runnable {
    private final GroupListFragment$3 arg$1;
    /**
     * The list is held by reference, and lambda$onGroupList$270 stores this same list as the
     * fragment's mGroupsData.
     */
    private final List arg$2;

    private GroupListFragment$3$$Lambda$1(GroupListFragment$3 listener, List list) {
        this.arg$1 = listener;
        this.arg$2 = list;
    }

    private static Runnable get$Lambda(GroupListFragment$3 listener, List list) {
        return new GroupListFragment$3$$Lambda$1(listener, list);
    }

    public static Runnable lambdaFactory$(GroupListFragment$3 listener, List list) {
        return new GroupListFragment$3$$Lambda$1(listener, list);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.lambda$onGroupList$270(this.arg$2);
    }
}
