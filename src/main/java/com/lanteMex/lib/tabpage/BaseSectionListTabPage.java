/*
 * Base for a tab page that shows grouped data in a pull-to-refresh expandable list, keeps its
 * groups expanded and can pin a section header view. In onCreate it builds the adapter and fills
 * it from the cache manager when caching is supported for cacheKey. It then starts a load when the
 * cached copy is older than minInterval or minInterval is negative. A single currentEvent field
 * tracks whether a load is running: onPullDownRefresh sets it to normal and calls the subclass's
 * loadNormal. The subclass reports back through onLoadSucessfully or onLoadFailed, which both end
 * the refresh animation and reset it to none. Only results that arrive during a normal load
 * replace the adapter contents and get cached.
 */
package com.lanteMex.lib.tabpage;

import android.app.Activity;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.lanteMex.lib.R$color;
import com.lanteMex.lib.R$id;
import com.lanteMex.lib.R$layout;
import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.list.BaseSectionListAdapter;
import com.lanteMex.lib.pulltorefresh.ExpandableSectionList;
import com.lanteMex.lib.pulltorefresh.Groupable;
import com.lanteMex.lib.pulltorefresh.PullToRefreshBase;
import com.lanteMex.lib.pulltorefresh.PullToRefreshSectionListView;
import com.lanteMex.lib.util.MLog;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

public abstract class BaseSectionListTabPage<G extends Groupable<C>, C> extends
		BaseTabPage<View> implements PullToRefreshBase.OnRefreshListener,
		ExpandableListView.OnChildClickListener,
		View.OnCreateContextMenuListener {
	protected static final int COUNT = 10;
	private PullToRefreshSectionListView pullView;
	protected BaseSectionListAdapter<G, C> adapter;
	protected ExpandableSectionList actualListView;
	protected RelativeLayout mRootView;
	/**
	 * Read once in onCreate; while false the page neither reads nor writes cached data.
	 */
	private boolean shouldCache = false;

	public BaseSectionListTabPage(Activity context, Handler handler,
			ZHTabInfo tabInfo) {
		super(context, handler, tabInfo);
	}

	protected abstract BaseSectionListAdapter<G, C> adapterToDisplay(
			AbsListView listView);

	protected abstract int sectionResource();

	@Override
	protected View createView() {
		int id = R$id.pullRefreshAbsListView;
		View view = inflater.inflate(this.layoutResource(), null);
		pullView = (PullToRefreshSectionListView) view.findViewById(id);
		pullView.setBackgroundColor(context.getResources().getColor(
				R$color.app_background));
		// Only pulling down triggers a reload, which is why onPullUpRefresh is left empty.
		pullView.disablePullUp();
		pullView.setOnRefreshListener(this);
		actualListView = pullView.getRefreshableView();
		actualListView.setCacheColorHint(0);
		return view;
	}

	/**
	 * The header added by setListHeader, kept so that a later header can replace it.
	 */
	private View curHeader = null;

	@Override
	public void onCreate() {
		super.onCreate();
		shouldCache = StaticWrapper.cacheMgr.shouldSupportCache(cacheKey());
		int sectionId = this.sectionResource();

		// sectionResource may return invalidResId to go without a pinned header.
		if (sectionId != R$id.invalidResId) {
			View view = inflater.inflate(sectionId, actualListView, false);
			// The listener only records the touch with the monitoring agent and returns false, so
			// the pinned view does not consume the event.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(android.view.View v, MotionEvent event) {
					NBSEventTrace.onTouchEvent(v, event);
					return false;
				}
			});
			actualListView.setPinnedHeaderView(view);
		}
		// No expand or collapse arrow is drawn, since groups are never left collapsed.
		this.actualListView.setGroupIndicator(null);
		this.actualListView.setOnChildClickListener(this);
		this.actualListView.setOnCreateContextMenuListener(this);
		this.actualListView.setBackgroundResource(R$color.app_background);
		// keep every group expanded
		this.actualListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						actualListView.expandGroup(groupPosition);
					}
				});
		// Shows on the pull view the time of the last cached load for cacheKey.
		this.restoreUpdateTime();
		initAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The click is always reported as handled, even when the child is null and nothing is
		// done.
		C item = this.adapter.getChild(groupPosition, childPosition);
		if (item != null) onItemClick(item);
		return true;
	}

	protected void onItemClick(C item) {
	}

	protected void showListContextMenu() {
		this.actualListView.showContextMenu();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	protected int layoutResource() {
		return R$layout.pull_to_refresh_section_list;
	}

	@Override
	protected String cacheKey() {
		return this.getClass().getName();
	}

	protected boolean refreshingHeader() {
		return true;
	}

	private void initAdapter() {
		this.adapter = this.adapterToDisplay(actualListView);
		this.actualListView.setAdapter(adapter);
		// Cached groups are shown at once, before any load finishes; cached data of any other type
		// under the key is ignored.
		if (shouldCache) {
			Object cacheData = StaticWrapper.cacheMgr.getCacheData(cacheKey());
			if (cacheData instanceof ArrayList<?>) {
				this.adapter.add((ArrayList<G>) cacheData);
			}
		}
		long lastRefreshTime = StaticWrapper.cacheMgr.getCacheTime(cacheKey());
		// Example: with minInterval 60000 and a cache written 30000 ms ago, the interval is 30000,
		// so no load starts and only cached data is shown. With the default -1 a load always
		// starts.
		long interval = System.currentTimeMillis() - lastRefreshTime;
		MLog.d("cacheinterval", cacheKey() + " " + interval + " " + minInterval);
		if (minInterval < 0 || interval > minInterval) {
			if (refreshingHeader()) {
				// currentEvent is left at none so that isRefreshing is false and
				// onPullDownRefresh, if the refresh animation calls it, can still start
				// loadNormal.
				currentEvent = Event.none;
				this.pullView.setRefreshing(true);
			} else {
				// Without the header animation the load is started directly, already marked as a
				// normal load.
				currentEvent = Event.normal;
				loadNormal();
			}
		}
	}

	protected abstract void loadNormal();

	protected void setListHeader(View header) {
		// A null header is ignored, leaving any current header in place.
		if (header != null) {
			if (curHeader != null)
				actualListView.removeHeaderView(curHeader);
			// The adapter is detached while the header is added and attached again afterwards;
			// expandAll then reopens every group.
			actualListView.setAdapter((ExpandableListAdapter) null);
			actualListView.addHeaderView(header);
			actualListView.setAdapter(adapter);
			adapter.expandAll();
			curHeader = header;
		}
	}

	public void pullDownToRefresh() {
		// Does nothing while a load is already running.
		if (pullView != null && !isRefreshing()) {
			this.pullView.setRefreshing(true);
		}
	}

	@Override
	public void onPullDownRefresh() {
		// Guarded by currentEvent, so a second pull during a load does not start another
		// loadNormal.
		if (!this.isRefreshing()) {
			currentEvent = Event.normal;
			loadNormal();
		}
	}

	@Override
	public void onPullUpRefresh() {

	}

	protected void onLoadFailed(Failture failure) {
		onRefreshFinished();
		// Resetting to none lets the next pull start a new load.
		currentEvent = Event.none;
	}

	protected void onLoadSucessfully(ArrayList<G> data) {
		// Results that arrive when no normal load is running are dropped; only the refresh
		// animation is ended.
		switch (currentEvent) {
		case normal:
			adapter.clear();
			adapter.add(data);
			// An empty result still clears the list but is not cached, so the previous cached copy
			// remains.
			if (shouldCache && data != null && data.size() > 0)
				StaticWrapper.cacheMgr.cacheData(cacheKey(), data, -1, -1);
			break;
		}
		onRefreshFinished();
		currentEvent = Event.none;
	}

	private void onRefreshFinished() {
		this.pullView.onRefreshComplete();
	}

	/**
	 * none means idle; normal means a loadNormal call is waiting for its result.
	 */
	private Event currentEvent = Event.none;

	private boolean isRefreshing() {
		return currentEvent != Event.none;
	}

	private void restoreUpdateTime() {
		long updateTime = StaticWrapper.cacheMgr.getCacheTime(cacheKey());
		this.pullView.setUpdateTime(updateTime);
	}

	protected void disablePull() {
		this.pullView.disablePull();
	}

	private static enum Event {
		none, normal;
	}

	@Override
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
