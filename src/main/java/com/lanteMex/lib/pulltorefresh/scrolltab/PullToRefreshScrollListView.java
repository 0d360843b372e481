/*
 * Applies the same pull gating as the grid version, but to a ListView. isReadyForPullDown and
 * isReadyForPullUp need the base class and the optional ICanPullListener both to allow the pull,
 * and a null listener counts as allowing it. The refreshable view is a ScrollListView.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ListView;

import com.lanteMex.lib.pulltorefresh.PullToRefreshAdapterViewBase;

public class PullToRefreshScrollListView extends PullToRefreshAdapterViewBase<ListView> {
    private ICanPullListener canPull;

    public PullToRefreshScrollListView(Context context) {
        super(context);
    }

    public PullToRefreshScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollListView(Context context, int mode) {
        super(context, mode);
    }

    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView builds a ScrollListView.
        return ((ScrollListView) getRefreshableView()).getContextMenuInfo();
    }

    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ScrollListView(context);
        // Gives the list the standard list id, a transparent selector and no divider between rows.
        lv.setId(android.R.id.list);
        lv.setSelector(android.R.color.transparent);
        lv.setDivider(null);
        return lv;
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
        // Both checks run, so the listener is consulted even when the base class already refuses;
        // for example, a list at its top with the listener answering false will not pull down.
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
        return superPullUp && canPullUp;
    }
}
