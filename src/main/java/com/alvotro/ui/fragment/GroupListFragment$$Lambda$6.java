/*
 * Turns a view click into a call on the fragment's _lambda$onCreateView$269. The fragment is held
 * in a final field for the listener's whole life.
 */
package com.alvotro.ui.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final /* synthetic */ class GroupListFragment$$Lambda$6 implements View.OnClickListener {
    private final GroupListFragment arg$1;

    private GroupListFragment$$Lambda$6(GroupListFragment groupListFragment) {
        this.arg$1 = groupListFragment;
    }

    private static View.OnClickListener get$Lambda(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$6(groupListFragment);
    }

    /**
     * Returns a new listener for the given fragment on each call.
     */
    public static View.OnClickListener lambdaFactory$(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$6(groupListFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The trace call comes first, so the click is recorded even if the fragment handler
        // throws.
        NBSEventTrace.onClickEvent(view);
        this.arg$1._lambda$onCreateView$269(view);
    }
}
