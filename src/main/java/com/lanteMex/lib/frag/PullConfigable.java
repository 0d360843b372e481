package com.lanteMex.lib.frag;

import android.view.View;

import com.lanteMex.lib.pulltorefresh.PullToRefreshBase;

/**
 * 
 * 垂直滚动配置
 * 
 * @param <V> view
 */ 
public interface PullConfigable<V extends View> {

	/**
	 * 
	 * 垂直滚动配置，本接口用于和XML文件中的配置结合，在Java代码里再做一些配置。
	 * 
	 */
	public void configView(PullToRefreshBase<V> refreshView, V mListView);

	/**
	 * 重新刷新配置。
	 */
	public void configRefresh();

}
