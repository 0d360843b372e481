/*
 * Adapts an AdapterView long click into a call on the fragment's _lambda$onCreateView$262. The
 * adapter view, the clicked row view, the position and the row id are passed through in that
 * order.
 */
package com.alvotro.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

final /* synthetic */ class GroupListFragment$$Lambda$2 implements AdapterView.OnItemLongClickListener {
    private final GroupListFragment arg$1;

    private GroupListFragment$$Lambda$2(GroupListFragment groupListFragment) {
        this.arg$1 = groupListFragment;
    }

    private static AdapterView.OnItemLongClickListener get$Lambda(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$2(groupListFragment);
    }

    /**
     * Returns a new listener bound to the given fragment on each call.
     */
    public static AdapterView.OnItemLongClickListener lambdaFactory$(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$2(groupListFragment);
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        // The fragment's boolean is returned unchanged. A true result tells the AdapterView the
        // long click was consumed.
        return this.arg$1._lambda$onCreateView$262(adapterView, view, i, j);
    }
}
