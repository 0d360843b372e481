/*
 * Base for fragment activities that hands every lifecycle step to the shared proxy returned by
 * StaticWrapper.getBaseActivityProxy() and asks it for a title bar whenever content is set. Each
 * setContentView overload lets the superclass install the content first. Then postSetContentView
 * asks the proxy for a TitleBar built for titleType(), and the button, title and drop-list helpers
 * act on that bar. Those helpers do nothing while titleBar is null, so calls made before
 * setContentView, or when the proxy returns no bar, are dropped.
 */
package com.lanteMex.lib;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

public abstract class BaseFragmentActivity extends FragmentActivity implements ZHActivity, 
																OnTitleClickListner, MyHandler.HandlerListener {

	/**
	 * Stays null until continueCreate runs, and it is built from the application context rather
	 * than from the activity itself.
	 */
	protected LayoutInflater inflater;

	/**
	 * The simple class name of the concrete subclass, set as the very first step of onCreate.
	 */
	protected String logTag;

	/**
	 * Created during field initialisation, with this activity passed to it as its HandlerListener.
	 */
	protected MyHandler handler = new MyHandler(this);

	/**
	 * Replaced on every setContentView call by whatever the proxy returns; it may be null, which
	 * every helper below checks.
	 */
	protected TitleBar titleBar;

	@Override
	public boolean shouldContinueCreate(final Bundle buddle) {
		// The default answer is true; subclasses override this to answer otherwise.
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		logTag = this.getClass().getSimpleName();

		super.onCreate(savedInstanceState);
		// The proxy is called only after the framework's own onCreate has finished.
		StaticWrapper.getBaseActivityProxy().onCreate(this, savedInstanceState);
	}

	@Override
	public void continueCreate(final Bundle savedInstanceState) {
		// The inflater is set here rather than in onCreate, so subclasses must not use it before
		// this method has run.
		inflater = LayoutInflater.from(this.getApplicationContext());
		// titleType() is passed here and again in postSetContentView, so a subclass should return
		// the same value each time.
		StaticWrapper.getBaseActivityProxy().continueCreate(this, savedInstanceState, titleType());
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		// Each overload lets the framework install the content first, so the proxy's title bar
		// work runs after the layout has been set.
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
		// Start and resume notify the proxy after the superclass, while pause, stop and destroy
		// below notify it before, so the proxy's work stays inside the framework's active window.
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
		// By default every message is reported as not handled by returning false; subclasses
		// override this to consume messages.
		return false;
	}

	/**
	 * Chooses which title layout the proxy builds; it is read on continueCreate and on every
	 * content change.
	 */
	protected abstract int titleType();
	
	private void postSetContentView() {
		// The activity is passed both as the host and again as the third argument to the proxy.
		titleBar = StaticWrapper.getBaseActivityProxy().postSetContentView(this, titleType(), 
				this);
		
		// onTitleCreated is skipped when the proxy returns no bar, so it only ever receives a
		// non-null TitleBar.
		if (titleBar != null) {
			StaticWrapper.getBaseActivityProxy().onTitleCreated(titleBar);
		}
	}
	
	
	// //////ACTIONTITLEBAR //////////
	protected void addRightTitleButton(final int drawableRes, final int id) {
		// Every button and title helper shares this guard, so calls made with no title bar are
		// ignored without any error.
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

	protected void hideAllTitleButtons() {
		if (titleBar != null) {
			titleBar.hideAllButtons();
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

	@Override
	public void onTitleClicked(View v, int id) {
		
	}
	
	/**
	 * 更新Title的选项列表
	 * @param items 选项列表
	 */
	protected void updateTitleItems(ArrayList<PopupList.PopItem> items) {
		// instanceof is false both for null and for plain title bars, so the drop-list helpers act
		// only when the proxy built a TitleBarWithDrop.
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
	
	/**
	 * 在Title的选择列表中选择指定Id的项目
	 * @param id 项目的Id
	 */
	public void selectItemById(int id) {
		if (titleBar instanceof TitleBarWithDrop) {
			((TitleBarWithDrop)titleBar).selectItemById(id);
		}
	}
	
	/**
	 * 在Title的选择列表中选择指定文字的项目
	 * @param title 项目的文字
	 */
	public void selectItemByText(String title) {
		if (titleBar instanceof TitleBarWithDrop) {
			((TitleBarWithDrop)titleBar).selectItemByText(title);
		}
	}
	
	@Override
	public void onDropItemClick(View v, PopupList.PopItem item) {
	}
}
