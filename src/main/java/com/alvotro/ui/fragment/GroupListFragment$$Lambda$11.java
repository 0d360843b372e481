/*
 * Forwards dialog button clicks, with the dialog and the button index unchanged, to the static
 * GroupListFragment._lambda$null$267.
 */
package com.alvotro.ui.fragment;

import android.content.DialogInterface;

final /* synthetic */ class GroupListFragment$$Lambda$11 implements DialogInterface.OnClickListener {
    /**
     * The listener holds no state, so one instance is created when the class loads and
     * lambdaFactory$ returns it every time.
     */
    private static final GroupListFragment$$Lambda$11 instance = new GroupListFragment$$Lambda$11();

    private GroupListFragment$$Lambda$11() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        GroupListFragment._lambda$null$267(dialogInterface, i);
    }
}
