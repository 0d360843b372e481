/*
 * Fragment whose content is an inner scroll view built in code to fill its container, nested in an
 * outer scroll container and swipe view. The setters store the parent views and top offset, and
 * onActivityCreated applies them to the scroll view. Subclasses add content through addContent
 * once the view exists. Hiding and restoring act on the first child only.
 */
package com.lanteMex.lib.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanteMex.lib.pulltorefresh.scrolltab.ICanPullListener;
import com.lanteMex.lib.pulltorefresh.scrolltab.InnerScrollView;
import com.lanteMex.lib.pulltorefresh.scrolltab.NestedScrollable;
import com.lanteMex.lib.pulltorefresh.scrolltab.ScrollViewForList;
import com.lanteMex.lib.view.SwipeView;

public abstract class ScrollTabScrollFrag extends FragBase implements NestedScrollable {

	private ScrollViewForList parentScollView;
	private SwipeView parentSwipeView;
	private int topOffset;
	protected InnerScrollView scroll; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		scroll = new InnerScrollView(getActivity());
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(param);
		return scroll;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setParentView must run before this point; otherwise the scroll view receives null
		// parents.
		scroll.setParent(parentScollView, parentSwipeView);
		scroll.setTopOffset(topOffset);
	}

	@Override
	public void setCanPullListener(ICanPullListener canPullListener) {
	
	}
	
	protected void addContent(View view){
		// Views added before onCreateView are dropped, not queued.
		if (scroll != null) {
			scroll.addView(view);
		}
	}
	
	@Override
	public void setParentView(ScrollViewForList parentScroll, SwipeView parentSwipe) {
		parentScollView = parentScroll;
		parentSwipeView = parentSwipe;
	}

	@Override
	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
		if (scroll != null) {
			scroll.setTopOffset(topOffset);
		}
	}
	
	/**
	 * smooth scroll container scroll
	 */
	@Override
	public void smoothScroll(int yDistance) {
		scroll.smoothScrollBy(0, 2);
	}

	/**
	 * move to invisible, hide the content view
	 */
	@Override
	public void moveToUnVisible() {
		// Only the first child is toggled; with no children nothing happens.
		if (scroll.getChildCount()>0) {
			scroll.getChildAt(0).setVisibility(View.GONE);
		}
	}
	
	/**
	 * restore the content view to visible
	 */
	@Override
	public void restoreToVisible(int fromIndex, int toIndex) {
		if (scroll.getChildCount()>0) {
			scroll.getChildAt(0).setVisibility(View.VISIBLE);
		}
	}

	
}
