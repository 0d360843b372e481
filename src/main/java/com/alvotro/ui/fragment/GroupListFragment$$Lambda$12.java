/*
 * Forwards dialog button clicks, with the dialog and the button index unchanged, to the static
 * GroupListFragment._lambda$null$268.
 */
package com.alvotro.ui.fragment;

import android.content.DialogInterface;

final /* synthetic */ class GroupListFragment$$Lambda$12 implements DialogInterface.OnClickListener {
    /**
     * The listener is stateless, so one shared instance is built at class load and lambdaFactory$
     * always returns it.
     */
    private static final GroupListFragment$$Lambda$12 instance = new GroupListFragment$$Lambda$12();

    private GroupListFragment$$Lambda$12() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        GroupListFragment._lambda$null$268(dialogInterface, i);
    }
}
