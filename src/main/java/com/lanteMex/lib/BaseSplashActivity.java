/*
 * Base for plain activities that forwards each lifecycle callback to the proxy from
 * StaticWrapper.getBaseActivityProxy(). Every setContentView overload installs the content and
 * then asks that proxy for a TitleBar that matches titleType(). The title, button and drop-list
 * helpers act on that bar and become no-ops whenever it is null or is not the required kind.
 */
package com.lanteMex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanteMex.lib.async.MyHandler;
import com.lanteMex.lib.view.OnTitleClickListner;
import com.lanteMex.lib.view.PopupList;
import com.lanteMex.lib.view.TitleBar;
import com.lanteMex.lib.view.TitleBarWithDrop;

import java.util.ArrayList;

public abstract class BaseSplashActivity extends Activity implements OnTitleClickListner, 
															MyHandler.HandlerListener, ZHActivity {
	/**
	 * Null until continueCreate runs; it is built from the application context.
	 */
	protected LayoutInflater inflater;

	/**
	 * Filled from the subclass's simple name at the start of onCreate.
	 */
	protected String logTag;

	/**
	 * Built as the activity is constructed, with this activity registered as its HandlerListener.
	 */
	protected MyHandler handler = new MyHandler(this);

	/**
	 * Reassigned after every setContentView call; it is null when the proxy supplies no bar.
	 */
	protected TitleBar titleBar;

	@Override
	public boolean shouldContinueCreate(final Bundle buddle) {
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		logTag = this.getClass().getSimpleName();

		super.onCreate(savedInstanceState);
		// The proxy sees the activity only after the framework has finished its own onCreate.
		StaticWrapper.getBaseActivityProxy().onCreate(this, savedInstanceState);
	}

	@Override
	public void continueCreate(final Bundle savedInstanceState) {
		inflater = LayoutInflater.from(this.getApplicationContext());
		// The same titleType() value is expected here and in postSetContentView.
		StaticWrapper.getBaseActivityProxy().continueCreate(this, savedInstanceState, titleType());
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		// In all three overloads the content is installed before the title bar is requested.
		postSetContentView();
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		postSetContentView();
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		postSetContentView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Proxy hooks follow super for start and resume but come before it for pause, stop and
		// destroy, mirroring the framework's setup and teardown order.
		StaticWrapper.getBaseActivityProxy().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		StaticWrapper.getBaseActivityProxy().onResume(this);
	}


	@Override
	protected void onPause() {
		StaticWrapper.getBaseActivityProxy().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		StaticWrapper.getBaseActivityProxy().onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		StaticWrapper.getBaseActivityProxy().onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false by default, which reports the message as not handled.
		return false;
	}

	/**
	 * The abstract choice of title layout; it must already give a valid value when continueCreate
	 * runs.
	 */
	protected abstract int titleType();
	
	private void postSetContentView(){
		// The returned bar replaces any earlier one, so the helpers always act on the bar for the
		// latest content.
		titleBar = StaticWrapper.getBaseActivityProxy().postSetContentView(this, 
				titleType(), this);
		// onTitleCreated is called only when the bar is non-null.
		if (titleBar!=null) {
			StaticWrapper.getBaseActivityProxy().onTitleCreated(titleBar);
		}
	}
	
	// //////ACTIONTITLEBAR //////////
	
	protected void addRightTitleButton(final int drawableRes, final int id) {
		// Each button and title helper checks titleBar first and drops the call without any error
		// when it is null.
		if (titleBar != null) {
			titleBar.addRightTitleButton(drawableRes, id);
		}
	}

	protected void addRightTitleButton(final View view, final int id) {
		if (titleBar != null) {
			titleBar.addRightTitleButton(view, id);
		}
	}

	protected void addRightTitleButton(final View view, final int id,
			final LinearLayout.LayoutParams param) {
		if (titleBar != null) {
			titleBar.addRightTitleButton(view, id, param);
		}
	}

	protected void addLeftTitleButton(final int drawableRes, final int id) {
		if (titleBar != null) {
			titleBar.addLeftTitleButton(drawableRes, id);
		}
	}

	protected void addLeftTitleButton(final View view, final int id) {
		if (titleBar != null) {
			titleBar.addLeftTitleButton(view, id);
		}
	}

	protected void addLeftTitleButton(final View view, final int id,
			final LinearLayout.LayoutParams param) {
		if (titleBar != null) {
			titleBar.addLeftTitleButton(view, id, param);
		}
	}

	protected void hideTitleButton(final int id) {
		if (titleBar != null) {
			titleBar.hideTitleButton(id);
		}
	}

	protected void disableTitleButton(final int id) {
		if (titleBar != null) {
			titleBar.disableTitleButton(id);
		}
	}

	protected void enableTitleButton(final int id) {
		if (titleBar != null) {
			titleBar.enableTitleButton(id);
		}
	}

	protected void showTitleButton(final int id) {
		if (titleBar != null) {
			titleBar.showTitleButton(id);
		}
	}

	public void setTitle(final String title) {
		if (titleBar != null) {
			titleBar.setTitle(title);
		}
	}
	
	/**
	 * 更新Title的选项列表
	 * @param items 选项列表
	 */
	protected void updateTitleItems(ArrayList<PopupList.PopItem> items) {
		// Null and non-drop title bars fail the instanceof check, so item updates and selection
		// are ignored for them.
		if (titleBar instanceof TitleBarWithDrop) {
			((TitleBarWithDrop)titleBar).updateItems(items);
		}
	}
	
	/**
	 * 在Title的选择列表中选择指定位置的项目
	 * @param position 项目的位置
	 */
	public void selectItem(int position) {
		if (titleBar instanceof TitleBarWithDrop) {
			((TitleBarWithDrop)titleBar).selectItem(position);
		}
	}
	
	@Override
	public void onDropItemClick(View v, PopupList.PopItem item) {
	}
}
