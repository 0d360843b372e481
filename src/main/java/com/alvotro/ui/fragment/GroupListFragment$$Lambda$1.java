/*
 * Turns a view click into a call on the fragment's _lambda$onCreateView$261. The fragment is held
 * in a final field, so each listener stays bound to the one fragment instance it was created with.
 */
package com.alvotro.ui.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final /* synthetic */ class GroupListFragment$$Lambda$1 implements View.OnClickListener {
    private final GroupListFragment arg$1;

    private GroupListFragment$$Lambda$1(GroupListFragment groupListFragment) {
        this.arg$1 = groupListFragment;
    }

    private static View.OnClickListener get$Lambda(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$1(groupListFragment);
    }

    /**
     * Returns a new listener on each call, capturing the given fragment. No instance is cached or
     * shared.
     */
    public static View.OnClickListener lambdaFactory$(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$1(groupListFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The click is reported to NBSEventTrace before the fragment's handler runs, so it is
        // recorded even if that handler throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$onCreateView$261(view);
    }
}
