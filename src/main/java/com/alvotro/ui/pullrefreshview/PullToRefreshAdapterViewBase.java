package com.alvotro.ui.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvotro.ui.view.ShowHider;
import com.alvotro.util.CollectionUtils;
import com.alvotro.util.Locker;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent for AdapterView classes that are added to {@link PullToRefreshBase}
 * 
 * @param <T>
 *            - Base Adapter View class
 * 
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {
	/**
	 * -1 is never a list position, so reaching the end at first position 0 still notifies.
	 */
	private int mLastSavedFirstVisibleItem = -1;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private FrameLayout mRefreshableViewHolder;
	private View mEmptyView;
	public boolean hasMore = false;
	private ShowHider showHider;

	private ArrayList<Locker> lockedByScroll = new ArrayList<>();

	/**
	 * The list's only scroll listener is this class. Outside listeners go through
	 * setOnScrollListener and are forwarded to, so last-item detection is not displaced.
	 */
	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	public void setShowHider(View button) {
		showHider = new ShowHider(button, 2);
	}

	public void setShowHider(View button, int weight) {
		showHider = new ShowHider(button, weight);
	}

	public void addLocker(Locker lock) {
		lockedByScroll.add(lock);
	}

	@Override
	public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Notify once per new first visible position while the end of the list is shown
		if (null != mOnLastItemVisibleListener && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& firstVisibleItem != mLastSavedFirstVisibleItem) {
			// This is recorded before notifying and never cleared here. Example: 20 items, first
			// 15, 5 visible fires once, and later callbacks at first 15 stay silent until the
			// first position changes.
			this.mLastSavedFirstVisibleItem = firstVisibleItem;
			mOnLastItemVisibleListener.onLastItemVisible();
		}

		if (null != mOnScrollListener) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != mOnScrollListener) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public final void setEmptyView(View newEmptyView) {
		if (null != mEmptyView) {
			mRefreshableViewHolder.removeView(mEmptyView);
		}

		if (null != newEmptyView) {

			// A clickable empty view consumes touches instead of passing them to the list beneath
			// it.
			newEmptyView.setClickable(true);

			// A view can have only one parent; addView throws IllegalStateException if it is still
			// attached elsewhere.
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}

			// -1, -1 is MATCH_PARENT for width and height, so the empty view covers the list
			// inside the holder.
			mRefreshableViewHolder.addView(newEmptyView, -1, -1);

			if (mRefreshableView instanceof EmptyViewMethodAccessor) {
				((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
			} else {
				mRefreshableView.setEmptyView(newEmptyView);
			}
		}
		mEmptyView = newEmptyView;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		// The list is wrapped in a FrameLayout so an empty view can be stacked over it. Height 0
		// with weight 1 gives the holder the space left after the other children.
		mRefreshableViewHolder = new FrameLayout(context);
		mRefreshableViewHolder.addView(refreshableView, -1, -1);

		addView(mRefreshableViewHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	/**
	 * @return true if the first item in the Adapter View is visible, or if
	 *         there are no items beyond the internal views.
	 */
	private boolean isFirstItemVisible() {
		// With no items beyond the internal views, the list counts as at the top, so an empty list
		// can still be pulled down.
		boolean visible = true;
		if (mRefreshableView.getCount() > getNumberInternalViews()) {
			if (mRefreshableView.getFirstVisiblePosition() == 0) {
				View firstVisibleChild = mRefreshableView.getChildAt(0);
				// Before layout there may be no child yet; this falls through to false.
				if (firstVisibleChild != null) {
					final int firstVisibleTop = firstVisibleChild.getTop();
					final int firstActualTop = mRefreshableView.getTop();

					return firstVisibleTop >= firstActualTop;
				}
			}
			visible = false;
		}

		return visible;
	}

	/**
	 * @return true if the last item in the Adapter View is visible, or if
	 *         there are no items beyond the internal views.
	 */
	private boolean isLastItemVisible() {
		boolean visible = true;
		final int count = mRefreshableView.getCount();
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();

		if (count > getNumberInternalViews()) {
			if (lastVisiblePosition == count - 1) {
				// Children are indexed from the first visible position. Example: first 10 and last
				// 14 give child 4.
				final int lastVisibleIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
				View lastVisibleChild = mRefreshableView.getChildAt(lastVisibleIndex);

				if (null != lastVisibleChild) {
					return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
				}
			}
			visible = false;
		}
		return visible;
	}

	/**
	 * @return the number of Views added by setting the EmptyView, HeaderView or
	 *         FooterView methods.
	 */
	protected int getNumberInternalViews() {
		return getNumberInternalHeaderViews() + getNumberInternalFooterViews();
	}

	/**
	 * Gets the number of Views that are in the AdapterView to the top of the
	 * actual Adapter data.
	 * 
	 * @return the number of Views added by setting the EmptyView or HeaderView
	 *         methods.
	 */
	protected int getNumberInternalHeaderViews() {
		return 0;
	}

	/**
	 * Gets the number of Views that are in the AdapterView to the bottom of the
	 * actual Adapter data.
	 * 
	 * @return the number of Views added by setting the EmptyView or FooterView
	 *         methods.
	 */
	protected int getNumberInternalFooterViews() {
		return 0;
	}

	/**
	 * Determines whether there are more items: true when responseCount is at
	 * least requestCount.
	 * 
	 * @param responseCount
	 * @param requestCount
	 * @return whether there are more items (true - has More)
	 */
	public boolean setIfHasMore(int responseCount, int requestCount) {
		// Example: requested 20 and got 20 gives true; got 7 gives false. An exactly full page
		// counts as more, so one further request may return nothing.
		hasMore = responseCount >= requestCount;
		return hasMore;
	}

	public boolean setIfHashMore(List collection) {
		// Only a non-empty collection counts as having more.
		hasMore = CollectionUtils.size(collection) == 0 ? false : true;
		return hasMore;
	}

	public void setIfHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean getIfHasMore() {
		return hasMore;
	}

}
