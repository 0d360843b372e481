/*
 * Hosts a web view fragment in the content_frame view and feeds it the start page. On create it
 * builds the page URL from AppConfig: a bare path when pages load locally, or the server URL plus
 * that path. On a fresh start it makes a new fragment carrying mWebViewListener; on restore it
 * reuses the fragment found by tag. When the fragment reports its web view is built, the listener
 * creates the NativeToJsMsg instance for this activity. Back presses do nothing here.
 */
package com.alvotro.vcloud.ui.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.alvotro.vcloud.R;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.njs.top;
import com.alvotro.util.AppConfig;
import com.alvotro.vcloud.utils.NativeToJsMsg;

public class WebBaseActivity extends FragmentActivity {
	/**
	 * Static and read once, when the class is loaded, so every activity and fragment shares one
	 * config object.
	 */
	public static AppConfig mAppConfig = top.mAppConfig;

	protected String mUrl;
	public boolean isRestore = false;
	protected CloudWebViewFragment mWebFragment;
	public Boolean mIsToggleFullScreenBtn = false;

	public NativeToJsMsg mNativeToJsMsg;

	public interface WebViewListener {
		void onWebViewCreate();
	}

	public WebViewListener mWebViewListener = new WebViewListener() {

		@Override
		public void onWebViewCreate() {

			mNativeToJsMsg = NativeToJsMsg.getInstance(WebBaseActivity.this);

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Nothing runs unless a view with id content_frame already exists at this point, so a
		// subclass must set its content view before this method reaches here.
		View _webFrame = findViewById(R.id.content_frame);

		if (_webFrame != null) {

			if (mAppConfig.isLoadLocal) {
				mUrl = "/mobile/html/frame.html";
			} else {
				mUrl = mAppConfig.getServerUrl() + "/mobile/html/frame.html";
			}

			mUrl = TextUtils.isEmpty(mUrl) ? "" : mUrl;

			// The tag "webViewFrag" must match the one used in the replace call below, or a
			// restored fragment would not be found.
			mWebFragment = (CloudWebViewFragment) getSupportFragmentManager().findFragmentByTag("webViewFrag");

			if (savedInstanceState == null) {

				// The listener is passed only to a newly made fragment; a fragment restored by the
				// system does not get it from here.
				mWebFragment = CloudWebViewFragment.getInstance(mUrl, this.mWebViewListener);

			} else {
				isRestore = true;
			}

			// The transaction always uses getmWebFragment(), which is the new fragment or the one
			// found by tag.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, getmWebFragment(), "webViewFrag").commit();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change clears the full-screen toggle flag.
		if (mIsToggleFullScreenBtn) {

			mIsToggleFullScreenBtn = false;
		}
	}

	public CloudWebViewFragment getmWebFragment() {
		return mWebFragment;
	}

	/**
	 * Super is never called, so the back key does not finish this activity.
	 */
	@Override
	public void onBackPressed() {

	}
}
