/*
 * Pull-to-refresh fragment whose content is a scroll view inflated from the pull_to_refresh_scroll
 * layout, keyed by String pages.
 */
package com.lanteMex.lib.frag;

import android.view.View;
import android.widget.AdapterView;

import com.lanteMex.lib.R$layout;
import com.lanteMex.lib.pulltorefresh.PullToRefreshScrollView;

/**
 * 带下拉刷新的ScrollView
 */

public abstract class FragPullScrollView extends FragBasePull<String, PullToRefreshScrollView.ZHScrollView> {

	
	@Override
	protected int layoutResource() {
		return R$layout.pull_to_refresh_scroll;
	}

	@Override
	public void loadRefreshMore(String k, long direction) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
