package com.lanteMex.lib.tabpage;

import android.view.View;

/**
 * Listener for scroll changes of a scroll view.
 */
public interface ScrollViewListener {

	/**
	 * Called when the scroll position of the view changes.
	 */
	void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);

}
