/*
 * Base class for a page shown in a tab. It keeps the activity, handler, tab info and inflater,
 * builds its content view once from the constructor, and records whether onCreate/onDestroy and
 * onStart/onStop have been called. Most other callbacks are empty defaults for subclasses to
 * override.
 */
package com.lanteMex.lib.tabpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class BaseTabPage<T extends View> {
	protected ZHTabInfo tabInfo;
	/**
	 * -1 means no minimum interval; the list pages read it during onCreate, so setMinInterval must
	 * be called before that.
	 */
	protected long minInterval = -1;
	private boolean isCreated = false;
	private boolean isStarted = false;

	public BaseTabPage(Activity context, Handler handler, ZHTabInfo tabInfo) {
		this.context = context;
		this.handler = handler;
		this.tabInfo = tabInfo;
		inflater = LayoutInflater.from(this.context);
		// createView runs inside this constructor, before any subclass field initializer or
		// constructor body, so it can rely only on the fields set above.
		contentView = createView();
	}

	protected T contentView;

	public T getView() {
		return contentView;
	}

	public boolean isCreated() {
		return isCreated;
	}

	public boolean isStarted() {
		return isStarted;
	}

	protected Activity context;
	protected Handler handler;
	protected LayoutInflater inflater;
	protected abstract T createView();
	protected abstract String getGAName();

	public void onCreate() {
		isCreated = true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onTitleClicked(View view, int tagId) {

	}

	public void onStart() {
		isStarted = true;
	}

	public void onStop() {
		isStarted = false;
	}

	public void onDestroy() {
		isCreated = false;
	}

	public boolean onContextItemSelected(MenuItem menu) {
		return false;
	}

	public Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * The class name is the default cache key, so all instances of one class share cached data.
	 */
	protected String cacheKey() {
		return this.getClass().getName();
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
	}

	public void setMinInterval(long minInterval) {
		this.minInterval = minInterval;
	}
	
	public void refresh(){
		
	}
}
