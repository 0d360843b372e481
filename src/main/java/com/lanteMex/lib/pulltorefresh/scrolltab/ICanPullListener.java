package com.lanteMex.lib.pulltorefresh.scrolltab;

/**
 * Lets an outer component veto pulling on a pull-to-refresh view; the view still needs its own
 * readiness check to pass too.
 */
public interface ICanPullListener {

    /**
     * is there any chance to allow pull down
     * of PullToRefreshBase
     * @return
     */
    boolean canPullDown();

    /**
     * is there any chance to allow pull up
     * of PullToRefreshbase
     * @return
     */
    boolean canPullUp();
}
