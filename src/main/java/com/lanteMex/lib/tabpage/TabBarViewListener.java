package com.lanteMex.lib.tabpage;

/**
 * Lets a tab bar ask whether a tab may be selected, then report the selection.
 */
public interface TabBarViewListener {
	boolean shouldSelectTab(TabBarView barView,ZHTabInfo info, int index);
	void didSelectTabBar(TabBarView barView,ZHTabInfo info, int index) ;
}
