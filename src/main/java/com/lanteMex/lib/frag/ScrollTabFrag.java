/*
 * List or grid fragment nested inside an outer scroll container and swipe view. The setters store
 * the parent views, top offset and pull listener, and onActivityCreated pushes them onto the inner
 * view. clsView decides both the inflated layout and which concrete scroll and pull view types the
 * inner views are cast to. Hiding and restoring toggle the whole pull view.
 */
package com.lanteMex.lib.frag;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.lanteMex.lib.R$layout;
import com.lanteMex.lib.pulltorefresh.scrolltab.ICanPullListener;
import com.lanteMex.lib.pulltorefresh.scrolltab.NestedScrollable;
import com.lanteMex.lib.pulltorefresh.scrolltab.PullToRefreshScrollGridView;
import com.lanteMex.lib.pulltorefresh.scrolltab.PullToRefreshScrollListView;
import com.lanteMex.lib.pulltorefresh.scrolltab.ScrollGridView;
import com.lanteMex.lib.pulltorefresh.scrolltab.ScrollListView;
import com.lanteMex.lib.pulltorefresh.scrolltab.ScrollViewForList;
import com.lanteMex.lib.view.SwipeView;

/**
 * listview or gridview
 */
public abstract class ScrollTabFrag<K,D,V extends AbsListView> extends FragPullAbsList<K,D,V> implements NestedScrollable {

	/**
	 * These are held until onActivityCreated, because setParentView and the other setters may run
	 * before the view hierarchy exists.
	 */
	private ScrollViewForList parentScollView;
	private SwipeView parentSwipeView;
	private int topOffset;
	private ICanPullListener canPullLisetener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The casts rely on layoutResource() having inflated the grid layout for GridView and the
		// list layout otherwise; any other clsView is treated as a list.
		if (clsView==GridView.class) {
			((ScrollGridView) internalView).setParent(parentScollView, parentSwipeView);
			((ScrollGridView) internalView).setTopOffset(topOffset);
			((PullToRefreshScrollGridView)pullView).setCanPullListener(canPullLisetener);
		}else {
			((ScrollListView) internalView).setParent(parentScollView, parentSwipeView);
			((ScrollListView) internalView).setTopOffset(topOffset);
			((PullToRefreshScrollListView)pullView).setCanPullListener(canPullLisetener);
		}
		
		((AbsListView) internalView).setSelector(new ColorDrawable(0)); 
	}
	
	@Override
	protected int layoutResource() {
		return clsView==GridView.class ? R$layout.pull_to_refresh_scrollgrid : R$layout.pull_to_refresh_scrolllist;
	}

	@Override
	public void setParentView(ScrollViewForList parentScroll, SwipeView parentSwipe) {
		parentScollView = parentScroll;
		parentSwipeView = parentSwipe;
	}

	@Override
	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
		// Before the view exists, only the stored value changes, and onActivityCreated applies it
		// later.
		if (internalView != null) {
			if (clsView==GridView.class) {
				((ScrollGridView) internalView).setTopOffset(topOffset);
			}else {
				((ScrollListView) internalView).setTopOffset(topOffset);
			}
		}
	}
	
	@Override
	public void setCanPullListener(ICanPullListener canPullListener) {
		canPullLisetener = canPullListener;
	}

	/**
	 * smooth scroll container scroll
	 */
	@Override
	public void smoothScroll(int yDistance) {
		
	}
	
	/**
	 * move to invisible, hide the pull view
	 */
	@Override
	public void moveToUnVisible() {
		pullView.setVisibility(View.GONE);
	}
	
	/**
	 * restore the pull view to visible
	 */
	@Override
	public void restoreToVisible(int fromIndex, int toIndex) {
		pullView.setVisibility(View.VISIBLE);
	}

}
