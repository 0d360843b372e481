/*
 * Hosts one web view inside a support Fragment and loads the URL passed in its arguments, either
 * from the network or from bundled assets depending on the app config. onCreate normalizes the
 * URL. onCreateView then builds and configures the web view, adds the two JS bridge objects and a
 * connectivity receiver, and either loads the page or restores its saved history. The nested
 * clients hide the loading overlay when a page finishes, send mailto/tel links to other apps, and
 * show JS console errors in a dialog in debug mode. GoBack and the handler choose between back
 * navigation inside the page and finishing the activity, and onDetach tears everything down.
 */
package com.alvotro.vcloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvotro.vcloud.R;
import com.alvotro.vcloud.script.JSApiCommon;
import com.alvotro.vcloud.script.JavaScriptInterface;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;
import com.alvotro.vcloud.ui.view.CloudWebView;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.UriUtils;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class CloudWebViewFragment extends Fragment {
	private String mUrl;
	private FrameLayout mView = null;
	private CloudWebView mWebview = null;

	private FrameLayout mLoading = null;

	public final static int MSG_GOBACK = 1;
	public final static int MSG_EXIT = 2;

	public final static String TAG = "CloudWebViewFragment";

	public static final String EXTRA_URL = "url";

	/**
	 * GoBack matches this against mTopUrl; while it is null no entry matches, so GoBack always
	 * runs the page's OnBack script.
	 */
	public String mCurrentUrl;
	// Each fragment keeps its own activity's listener, and lets it go when it is detached.
	public WebBaseActivity.WebViewListener mWebViewListener;

	/**
	 * The URL goes into the arguments bundle, which the framework keeps when it re-creates the
	 * fragment.
	 */
	public static CloudWebViewFragment getInstance(String url) {

		CloudWebViewFragment _fragment = new CloudWebViewFragment();

		Bundle _b = new Bundle();
		_b.putSerializable(EXTRA_URL, url);
		_fragment.setArguments(_b);

		return _fragment;
	}

	public static CloudWebViewFragment getInstance(String url, WebBaseActivity.WebViewListener wl) {
		CloudWebViewFragment _fragment = new CloudWebViewFragment();
		// The listener is held only in a field, not in the arguments, so a fragment re-created by
		// the framework starts with no listener.
		_fragment.mWebViewListener = wl;

		Bundle _b = new Bundle();
		_b.putSerializable(EXTRA_URL, url);
		_fragment.setArguments(_b);

		return _fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mUrl = getArguments().getString(EXTRA_URL);

		if (!WebBaseActivity.mAppConfig.isLoadLocal) {
			if (!mUrl.startsWith("http")) {
				mUrl = "http://" + mUrl;
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View _view = inflater.inflate(R.layout.fragment_web_view, container, false);
		mView = _view.findViewById(R.id.web_view);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mWebview = new CloudWebView(getActivity());
		mWebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mWebview.setWebViewClient(new CloudWebViewClient());

		mWebview.setWebChromeClient(new CloudWebChromeClient());
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setBuiltInZoomControls(false);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setAllowFileAccess(true);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setAppCacheEnabled(true);
		mWebview.getSettings().setSaveFormData(false);

		mWebview.getSettings().setSavePassword(false);
		mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebview.setVerticalScrollBarEnabled(false);

		mWebview.getSettings().setDatabasePath("/data/data/com.alvotro.vcloud/databases/");

		// The whole user agent string is replaced by this fixed value, so pages see no browser
		// details.
		mWebview.getSettings().setUserAgentString("alvotro_android");

		// This runs after mWebview is assigned because on API 21+ synCookies passes mWebview to
		// setAcceptThirdPartyCookies.
		synCookies(getActivity());

		// 关键添加接口到JS
		mScriptInterface = new JavaScriptInterface(getActivity(), mWebview);
		mJsApi = new JSApiCommon(getActivity());
		// Page scripts reach the bridges as window objects with these two names, so renaming them
		// breaks the pages.
		mWebview.addJavascriptInterface(mScriptInterface, "MobileSocketFactory");
		mWebview.addJavascriptInterface(mJsApi, "JSApiCommon");

		// This switch applies to every web view in the process, and the method exists only from
		// API 19.
		if (Build.VERSION.SDK_INT >= 19 && WebBaseActivity.mAppConfig.isWebviewDebug) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		mWebview.setVerticalScrollBarEnabled(false);

		Uri pageUri = mUrl == null ? null : Uri.parse(mUrl);

		// On re-creation the saved history replaces a fresh load of mUrl; onSaveInstanceState
		// fills this bundle.
		if (savedInstanceState != null) {
			mWebview.restoreState(savedInstanceState);
		} else {
			if (mUrl != null) {
				if (WebBaseActivity.mAppConfig.isLoadLocal) {

					if (mUrl.startsWith("/android_asset")) {
						mWebview.loadUrl("file://" + pageUri.getPath());
					} else {
						mWebview.loadUrl("file:///android_asset/WebContent" + pageUri.getPath());
					}

				} else {
					mWebview.loadUrl(mUrl);
				}

			}
		}

		mView.addView(mWebview);

		mLoading = _view.findViewById(R.id.fl_webview_loading);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Registered once per view and unregistered in onDestroyView, so the two calls stay
		// paired.
		getActivity().registerReceiver(mReceiver, mFilter);

		if (mWebViewListener != null) {
			mWebViewListener.onWebViewCreate();
		}
		return _view;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mWebview.saveState(outState);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each connectivity change the web view is told the current state, which page
			// scripts see as the online or offline status.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean _up = NetWorkUtils.isNetWorkConnection(CloudWebViewFragment.this.getActivity());
				mWebview.setNetworkAvailable(_up);
			}
		}
	};

	@Override
	public void onDestroyView() {

		getActivity().unregisterReceiver(mReceiver);

		super.onDestroyView();
	}

	public class CloudWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			// This runs after every finished load, including later navigations, so the overlay
			// stays hidden after the first page.
			view.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the web view from loading the URL; false lets it load in place.
			// mailto and tel are matched anywhere in the URL and passed to ACTION_VIEW, and then
			// the outside helper may claim the URL.
			if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "about:black")) {
				if (url.contains(".html")) {
					MLog.d(TAG, url);
				}
				if (url.contains("mailto:") || url.contains("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				if (com.alvotro.util.CloudWebViewClient.openOutsidePage(getActivity(), url)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

	}

	public class CloudWebChromeClient extends WebChromeClient {

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			// Only the first matching marker shows a dialog: "Uncaught TypeError: x is undefined"
			// matches "Uncaught" and the break stops a second dialog for "undefined".
			if (null == message || !WebBaseActivity.mAppConfig.isWebviewDebug) {
				return;
			}
			for (String err : mErrorText) {
				if (message.contains(err)) {
					String errStr = message + " -- From line " + lineNumber + " of " + sourceID;
					newDialog(errStr);
					break;
				}
			}
		}

	}

	public JavaScriptInterface mScriptInterface = null;
	JSApiCommon mJsApi = null;

	public void synCookies(Context context) {

		CookieSyncManager.createInstance(context);

		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(mWebview, true);
		}

	}

	/**
	 * Commands are read from msg.arg1, not msg.what, so senders must put MSG_GOBACK or MSG_EXIT
	 * there. Back goes back in history and finishes the activity only when there is none.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_GOBACK:
				if (mWebview.canGoBack()) {
					mWebview.goBack();
				} else {
					getActivity().finish();
				}
				break;
			case MSG_EXIT:

				getActivity().finish();
				break;
			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Console messages containing any of these substrings count as JS errors for the debug dialog.
	 */
	String[] mErrorText = { "Uncaught", "undefined" };

	// 当前易播已经作为顶级的界面
	String[] mTopUrl = { "mobile/html/group.html", "mobile/html/discover/discover.html", "mobile/html/my/my.html" };

	/**
	 * Returns null before onCreateView and after onDetach.
	 */
	public CloudWebView getWebview() {
		return mWebview;
	}

	protected void newDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(msg);
		builder.setTitle("JS错误");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * 说白了处理videbo://开头的uri
	 */
	private String paraseQueryString(Uri uri) {
		String _url = null;
		// All four of scheme, host, type and name must be non-empty, or null is returned. The
		// other parameters keep their order, each followed by "&", and fill the fifth slot of
		// uri_url: "scheme=a&host=b&type=c&name=d&id=5" gives "id=5&".
		String _scheme = uri.getQueryParameter("scheme");
		String _host = uri.getQueryParameter("host");
		String _type = uri.getQueryParameter("type");
		String _name = uri.getQueryParameter("name");
		if (!TextUtils.isEmpty(_scheme) && !TextUtils.isEmpty(_host) && !TextUtils.isEmpty(_type) && !TextUtils.isEmpty(_name)) {
			String[] _querys = uri.getQuery().split("&");
			StringBuilder _builder = new StringBuilder("");
			for (String _para : _querys) {
				if (_para.indexOf("scheme=") == 0 || _para.indexOf("host=") == 0 || _para.indexOf("type=") == 0 || _para.indexOf("name=") == 0) {
					continue;
				} else {
					_builder.append(_para).append("&");
				}
			}
			_url = getActivity().getResources().getString(R.string.uri_url, _scheme, _host, _type, _name, _builder.toString());
		}
		return _url;
	}

	/**
	 * 处理videbo://这种格式了
	 */
	private void AlvotroSchemeDeal(Uri uri, final String path) {
		Log.e(TAG, "uri====" + uri.toString());
		List<String> _list = uri.getPathSegments();
		String _query = uri.getQuery();
		if (_list != null && _list.size() >= 2) {
			String _type = _list.get(0);
			String _indicator = _list.get(1);
			String _host = uri.getHost();
			boolean _exit = false;
			StringBuilder _builder = new StringBuilder("");
			if (!TextUtils.isEmpty(_query)) {
				String[] _querys = _query.split("&");
				for (String _para : _querys) {
					// This matches "exit=" anywhere in a parameter, so "noexit=1" also sets the
					// exit flag and is left out of the builder.
					if (_para.indexOf("exit=") > -1) {
						_exit = true;
					} else {
						_builder.append(_para).append("&");
					}
				}
			}
			// Only the "localhost" host is acted on; the "control" type gets the raw query, exit
			// parameters included, while other types get the filtered one.
			if ("localhost".equals(_host)) {
				if ("control".equals(_type)) {
					UriUtils.DealControl(getActivity(), _indicator, _query);
				} else {
					UriUtils.DealLocal(getActivity(), _type, _indicator, _builder.toString(), path, _exit);
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Forwarding pause and resume lets the web view suspend and resume its page processing
		// along with the fragment.
		if (mWebview != null) {
			mWebview.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mWebview != null) {
			mWebview.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDetach() {
		// The bridges are destroyed first. Pending back and exit messages are removed so the
		// handler never touches the destroyed web view, and the web view is removed from its
		// parent before destroy. Afterwards loadScript does nothing and getWebview returns null.
		super.onDetach();
		if (mScriptInterface != null) {
			mScriptInterface.destroy();
			mScriptInterface = null;
		}
		if (mJsApi != null) {
			mJsApi.destroy();
			mJsApi = null;
		}
		if (mHandler != null) {
			mHandler.removeMessages(MSG_GOBACK);
			mHandler.removeMessages(MSG_EXIT);
			mHandler = null;
		}
		if (mView != null) {
			mView.removeView(mWebview);
			mWebview.removeAllViews();
			mWebview.destroy();
		}
		mWebview = null;
		mView = null;
		mWebViewListener = null;
	}

	/**
	 * Returns true when back handling is handed to the page's OnBack() script, and false on a
	 * top-level page so the caller handles back itself; mCurrentUrl ".../mobile/html/my/my.html"
	 * gives false.
	 */
	public boolean GoBack() {
		boolean _ret = false;
		boolean _needRefer = true;

		for (String _top : mTopUrl) {
			if (mCurrentUrl != null && mCurrentUrl.contains(_top)) {
				_needRefer = false;
				break;
			}
		}

		if (_needRefer) {
			mWebview.canGoBack();
			loadScript("javascript:OnBack()");
			_ret = true;
		} else {
			_ret = false;
		}
		return _ret;

	}

	public void loadScript(String script) {
		if (mWebview != null) {
			// A "javascript:" URL runs the script in the current page instead of navigating away.
			mWebview.loadUrl(script);
		}
	}
}
