/*
 * A pull-to-refresh wrapper around a ScrollViewForList. It is ready to pull down at scroll offset
 * zero, and ready to pull up only when the visible bottom exactly meets the end of the content.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lanteMex.lib.pulltorefresh.PullToRefreshBase;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollViewForList> {
    private ScrollViewForList ls;
    static final String TAG = "pts";

    public PullToRefreshScrollView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    protected ScrollViewForList createRefreshableView(Context context, AttributeSet attribute) {
        // Builds the view once and keeps it in ls, which both readiness checks read.
        if (ls == null) {
            ls = new ScrollViewForList(context);
            ls.setBackgroundColor(Color.TRANSPARENT);
        }
        return ls;
    }

    @Override
    protected boolean isReadyForPullDown() {
        int sy = ls.getScrollY();
        return sy <= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        int sy = ls.getScrollY();
        int th = ls.getContentHeight();
        int sh = ls.getHeight();
        // For example, content 2400, view 800 and scrollY 1600 sum to 2400, so pull up is ready.
        return sy + sh == th;
    }

}
