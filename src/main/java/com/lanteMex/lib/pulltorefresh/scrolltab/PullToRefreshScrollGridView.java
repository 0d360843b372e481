/*
 * A pull-to-refresh grid whose refreshable view is a ScrollGridView and whose pull readiness an
 * ICanPullListener can veto. A pull is allowed only when the base class and the listener both
 * agree; with no listener, the base class alone decides.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.GridView;

import com.lanteMex.lib.pulltorefresh.PullToRefreshGridView;

public class PullToRefreshScrollGridView extends PullToRefreshGridView {
    private ICanPullListener canPull;

    public PullToRefreshScrollGridView(Context context) {
        super(context);
    }

    public PullToRefreshScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollGridView(Context context, int mode) {
        super(context, mode);
    }

    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast relies on createRefreshableView returning a ScrollGridView.
        return ((ScrollGridView) getRefreshableView()).getContextMenuInfo();
    }

    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollGridView(context);
    }

    public void setCanPullListener(ICanPullListener canPullListener) {
        this.canPull = canPullListener;
    }

    @Override
    protected boolean isReadyForPullDown() {
        boolean superPullDown = super.isReadyForPullDown();
        boolean canPullDown;
        if (canPull == null) {
            canPullDown = true;
        } else {
            canPullDown = canPull.canPullDown();
        }
        // For example, a grid scrolled to its top still refuses to pull down while the listener
        // answers false.
        return superPullDown && canPullDown;
    }

    @Override
    protected boolean isReadyForPullUp() {
        boolean superPullUp = super.isReadyForPullUp();
        boolean canPullUp;
        if (canPull == null) {
            canPullUp = true;
        } else {
            canPullUp = canPull.canPullUp();
        }
        // Both answers are computed before combining, so the listener is asked even when the base
        // class already refuses.
        return superPullUp && canPullUp;
    }
}
