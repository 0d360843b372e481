/*
 * Base for a tab page that shows a pull-to-refresh list and hands nearly all list behaviour to a
 * PullToRefreshListViewProxy built by the subclass. The view is inflated during construction and
 * the proxy is made in onCreate. After that, lifecycle calls, load results, the touch listener and
 * refresh requests are forwarded to the proxy. Between onStop and onStart the page keeps the first
 * visible row and its pixel offset, so the list comes back at the same scroll position. Item
 * clicks are turned from list positions into adapter items and passed to the overridable
 * onItemClick(D).
 */
package com.lanteMex.lib.tabpage;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanteMex.lib.R$color;
import com.lanteMex.lib.R$id;
import com.lanteMex.lib.R$layout;
import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.list.BaseListAdapter;
import com.lanteMex.lib.list.ZHPageData;
import com.lanteMex.lib.list.ZHPageRefreshData;
import com.lanteMex.lib.pulltorefresh.PullRefeshListener;
import com.lanteMex.lib.pulltorefresh.PullToRefreshListView;
import com.lanteMex.lib.pulltorefresh.PullToRefreshListViewProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListTabPage<K, D> extends BaseTabPage<View>
		implements AdapterView.OnItemClickListener, PullRefeshListener<K> {
	protected static final int COUNT = 10;
	protected ListView lv;
	protected PullToRefreshListView pullView;
	protected BaseListAdapter<D> adapter;
	protected IListHeader listHeader;
	protected PullToRefreshListViewProxy<K, D> proxy;

	public BaseListTabPage(Activity context, Handler handler,
			ZHTabInfo tabInfo, IListHeader listHeader) {
		super(context, handler, tabInfo);
		this.context = context;
		this.listHeader = listHeader;
		this.tabInfo = tabInfo;
		// pullView is already set here because the superclass constructor calls createView before
		// this body runs.
		lv = pullView.getRefreshableView();
		adapter = this.createAdapter(lv);
	}

	protected abstract BaseListAdapter<D> createAdapter(ListView listView);

	@Override
	protected View createView() {
		View view = inflater.inflate(layoutResId(), null);
		pullView = (PullToRefreshListView) view
				.findViewById(R$id.base_tabpage_pulllist);
		pullView.setBackgroundColor(context.getResources().getColor(
				R$color.app_background));
		ListView lv = pullView.getRefreshableView();
		// A cache color hint of 0 is transparent, so the app background stays visible while the
		// list scrolls.
		lv.setCacheColorHint(0);
		lv.setFastScrollEnabled(true);
		return view;
	}

	protected int layoutResId() {
		return R$layout.base_tabpage_list;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lv = pullView.getRefreshableView();
		// proxy stays null until this point, so onStart, onStop, the load callbacks and
		// setOnTouchListener all depend on onCreate having run first.
		this.proxy = createProxy();
		// The default minInterval of -1 leaves the proxy's own interval untouched; only a value of
		// zero or more is passed on.
		if (this.minInterval >= 0) {
			this.proxy.setMinInterval(this.minInterval);
		}
		if (adapter != null) {
			this.adapter.setGaString(getGAName());
		}
		// The proxy is started before it becomes the pull view's refresh listener and before item
		// clicks are routed back to this page.
		this.proxy.onCreate();
		this.pullView.setOnRefreshListener(proxy);
		this.proxy.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isCreated()) {
			this.proxy.onStart();
			// topIndex stays -1 until an onStop has seen at least one visible row, so a page that
			// was never stopped keeps its default position.
			if (topIndex >= 0) {
				lv.setSelectionFromTop(topIndex, topItemOffset);
			}
		}
	}

	private int topIndex = -1;
	private int topItemOffset = 0;

	@Override
	public void onStop() {
		super.onStop();
		if (isCreated()) {
			{
				// With no child views there is nothing to measure, and any previously saved
				// position is kept.
				if (lv.getChildCount() > 0) {
					topIndex = lv.getFirstVisiblePosition();
					View v = lv.getChildAt(0);
					if (v != null)
						topItemOffset = v.getTop();
				}
			}
			this.proxy.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (isCreated())
			this.proxy.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header views. For example, with one header, position 3 maps to
		// adapter item 2, while position 0 (the header) gives -1 and is ignored.
		int headerCount = lv.getHeaderViewsCount();
		if (position - headerCount >= 0) {
			D item = adapter.getItem(position - headerCount);
			if (item != null)
				onItemClick(item);
		}
	}

	protected void onItemClick(D item) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem menu) {
		return false;
	}

	@Override
	protected String cacheKey() {
		return this.getClass().getName();
	}

	@Override
	protected abstract String getGAName();

	protected abstract PullToRefreshListViewProxy<K, D> createProxy();

	public PullToRefreshListViewProxy<K, D> getProxy() {
		return this.proxy;
	}

	/**
	 * Only a non-empty list reaches the header, so an empty or null result leaves the current
	 * header content in place.
	 */
	protected void refreshHeader(ArrayList<?> content) {
		if (content != null && content.size() > 0) {
			if (listHeader != null) {
				listHeader.refresh(content);
			}
		}
	}

	/**
	 * Load results go straight to the proxy, so these methods only work once onCreate has created
	 * it.
	 */
	protected void onLoadFailed(Failture obj) {
		this.proxy.onLoadFailed(obj);
	}

	protected void onLoadSucessfully(List<D> object) {
		this.proxy.onLoadSucessfully(object);
	}

	protected void onLoadSucessfully(ZHPageData<K, D> object) {
		this.proxy.onLoadSucessfully(object);
	}

	protected void onLoadSucessfully(ZHPageRefreshData<K, D> object) {
		this.proxy.onLoadSucessfully(object);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		this.proxy.setOnTouchListener(listener);
	}

	@Override
	public void loadRefreshMore(K maxId, long lastModify) {
	}

	@Override
	public boolean shouldRefreshingHeaderOnStart() {
		return true;
	}

	public void onPullDownRefresh() {
		this.proxy.onPullDownRefresh();
	}

	public void pullDownToRefresh() {
		this.proxy.pullDownToRefresh();
	}

	@Override
	public void refresh() {
		// This only redraws rows from the adapter's current data; it starts no load.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
