package com.lanteMex.lib.pulltorefresh.scrolltab;

import com.lanteMex.lib.view.SwipeView;

/**
 * Contract for a page in the scrolling tab area that cooperates with a ScrollViewForList parent.
 */
public interface NestedScrollable {

    /**
     * 给pager中的子view一个滚动的机会
     *
     * @param y
     */
    void smoothScroll(int y);

    void restoreToVisible(int position, int offset);

    /**
     * set listener the ability that if the view can pull up or pull down
     *
     * @param canPullListener
     */
    void setCanPullListener(ICanPullListener canPullListener);

    void setParentView(ScrollViewForList list,
                       SwipeView parentSwipe);

    void setTopOffset(int offset);

    void moveToUnVisible();
}
