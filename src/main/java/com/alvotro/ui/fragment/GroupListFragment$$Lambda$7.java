/*
 * A click listener that carries an int and a Dialog along with the fragment. On a click it passes
 * both to the fragment's _lambda$showDeleteDialog$276, together with the clicked view.
 */
package com.alvotro.ui.fragment;

import android.app.Dialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final /* synthetic */ class GroupListFragment$$Lambda$7 implements View.OnClickListener {
    private final Dialog arg$2;
    private final GroupListFragment arg$1;
    private final int arg$3;

    /**
     * The constructor takes the fragment, the int and the dialog in that order, although the
     * fields are numbered arg$1, arg$3 and arg$2.
     */
    private GroupListFragment$$Lambda$7(GroupListFragment groupListFragment, int i, Dialog dialog) {
        this.arg$1 = groupListFragment;
        this.arg$3 = i;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(GroupListFragment groupListFragment, int i, Dialog dialog) {
        return new GroupListFragment$$Lambda$7(groupListFragment, i, dialog);
    }

    public static View.OnClickListener lambdaFactory$(GroupListFragment groupListFragment, int i, Dialog dialog) {
        return new GroupListFragment$$Lambda$7(groupListFragment, i, dialog);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // The int (arg$3) is passed before the dialog (arg$2), matching the fragment method's
        // parameter order rather than the field numbering.
        this.arg$1._lambda$showDeleteDialog$276(this.arg$3, this.arg$2, view);
    }
}
