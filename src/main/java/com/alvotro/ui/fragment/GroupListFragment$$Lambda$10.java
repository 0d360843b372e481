/*
 * Forwards a PopupWindow dismissal to the fragment's _lambda$showPopWindow$279. The fragment is
 * captured when the listener is created.
 */
package com.alvotro.ui.fragment;

import android.widget.PopupWindow;

final /* synthetic */ class GroupListFragment$$Lambda$10 implements PopupWindow.OnDismissListener {
    private final GroupListFragment arg$1;

    private GroupListFragment$$Lambda$10(GroupListFragment groupListFragment) {
        this.arg$1 = groupListFragment;
    }

    private static PopupWindow.OnDismissListener get$Lambda(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$10(groupListFragment);
    }

    /**
     * Each call builds a new listener for the given fragment. Any number of popups can therefore
     * each hold their own.
     */
    public static PopupWindow.OnDismissListener lambdaFactory$(GroupListFragment groupListFragment) {
        return new GroupListFragment$$Lambda$10(groupListFragment);
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public void onDismiss() {
        // No arguments are passed on, because onDismiss supplies none.
        this.arg$1._lambda$showPopWindow$279();
    }
}
