/*
 * Callbacks that let a tab bar get each tab's view and restyle views as tabs are selected or
 * unselected.
 */
package com.lanteMex.lib.tabpage;

import android.view.View;

public interface TabBarOnCreateListener {
	View createTabView(TabBarView barView, ZHTabInfo info, int index);
	void selectTabView(View view, ZHTabInfo info);
	void unSelectTabView(View view);
}
