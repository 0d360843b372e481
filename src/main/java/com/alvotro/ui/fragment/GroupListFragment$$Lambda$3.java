/*
 * Adapts an AdapterView item click into a call on the fragment's _lambda$onCreateView$263. The
 * adapter view, the clicked row view, the position i and the row id j are forwarded unchanged.
 */
package com.alvotro.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

final /* synthetic */ class GroupListFragment$$Lambda$3 implements AdapterView.OnItemClickListener {
    private final GroupListFragment arg$1;

    private GroupListFragment$$Lambda$3(GroupListFragment groupListFragment) {
        this.arg$1 = groupListFragment;
    }

    private static AdapterView.OnItemClickListener get$Lambda(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$3(groupListFragment);
    }

    /**
     * Returns a new listener on each call, capturing the given fragment.
     */
    public static AdapterView.OnItemClickListener lambdaFactory$(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$3(groupListFragment);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Nothing is returned, because item clicks, unlike long clicks, report no consumption.
        this.arg$1._lambda$onCreateView$263(adapterView, view, i, j);
    }
}
