/*
 * WebView subclass that places a hidden 1x1 transparent EditText inside itself. Below API 19, it
 * moves focus to that field during each focused loadUrl call and then back. It also invalidates
 * before every measure pass and logs pause and resume.
 */
package com.alvotro.vcloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvotro.vcloud.utils.MLog;

public class CloudWebView extends WebView
{
	public Context   mContext;
	public EditText mFocusDistraction;

	public CloudWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CloudWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CloudWebView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * 解析布局
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		invalidate();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onPause()
	{
		Log.e("CloudWebView", "onPause..........");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Log.e("CloudWebView", "onResume..........");
		super.onResume();
	}

	/**
	 * Skipped in the layout editor, where isInEditMode is true, so mContext and mFocusDistraction
	 * stay null there. The field must be added before its layout params are read, because addView
	 * supplies the params that the next lines shrink to one pixel.
	 */
	public void init(Context context) {
		if (!isInEditMode()) {
			mContext = context;
			mFocusDistraction = new EditText(context);
	        mFocusDistraction.setBackgroundResource(android.R.color.transparent);
	        this.addView(mFocusDistraction);
	        mFocusDistraction.getLayoutParams().width = 1;
	        mFocusDistraction.getLayoutParams().height = 1;
		}
	}
	
	/* Below API 19, move focus to the hidden field while loading when this view is focused */
	@Override
	public void loadUrl(final String url) {
		MLog.d("CloudWebView", url);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// The swap needs an Activity for runOnUiThread; any other context, or an unfocused
			// view, loads directly.
			if (mContext instanceof Activity && isFocused()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFocusDistraction.requestFocus();
						// Calls WebView's loadUrl directly, because this.loadUrl would re-enter
						// this override.
						CloudWebView.super.loadUrl(url);
						CloudWebView.this.requestFocus();
					}
				});
			} else {
				super.loadUrl(url);
			}
		} else {
			super.loadUrl(url);
		}
	}
}
