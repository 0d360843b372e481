/*
 * Prepares a given WebView and loads a page into it. setWebView installs the custom client, a
 * chrome client that reports JS errors, and the web settings. loadWebUrl restores saved state when
 * a Bundle was supplied; otherwise it resolves the URL against local assets or the configured
 * server and posts the load to the view's queue. When webview debug is on, console messages
 * containing listed error words pop up as dialogs.
 */
package com.alvotro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvotro.njs.top;
import com.alvotro.ui.widgets.AlvotroWebVewClient;

public class FragmentLoadWebTools {

    private Activity mAct = null;
    /**
     * Read only inside setWebView and copied to the client only when true, so it must be set
     * before that call to take effect.
     */
    private boolean isInterceptUrl = false;
    private WebView mWebview = null;
    /**
     * When non-null, loadWebUrl restores this state instead of loading any URL.
     */
    private Bundle savedInstanceState = null;

    public FragmentLoadWebTools(WebView webView, Activity mAct, Bundle savedInstanceState) {
        this.mAct = mAct;
        this.mWebview = webView;
        this.savedInstanceState = savedInstanceState;
    }

    public WebView setWebView() {

        AlvotroWebVewClient webVewClient = new AlvotroWebVewClient(mAct);
        if (isInterceptUrl) {
            webVewClient.setIsInterceptUrl(isInterceptUrl);
        }
        mWebview.setWebViewClient(webVewClient);
        mWebview.setWebChromeClient(new CloudWebChromeClient());
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAppCacheEnabled(true);
        mWebview.getSettings().setSaveFormData(false);
        mWebview.getSettings().setSavePassword(false);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebview.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging follows the app's debuggable flag; this static call affects every
            // WebView in the process.
            WebView.setWebContentsDebuggingEnabled((mAct.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        return mWebview;
    }

    public void loadWebUrl(String mUrl) {

        // pageUri is used only in the local-asset branch, where mUrl is already known to be
        // non-null.
        Uri pageUri = mUrl == null ? null : Uri.parse(mUrl);

        if (savedInstanceState != null) {
            final Bundle mycoolbundle = savedInstanceState;
            mWebview.restoreState(mycoolbundle);
        } else {
            if (mUrl == null)
                return;
            // Absolute http, https and file URLs load as they are.
            if (mUrl.startsWith("http://") || mUrl.startsWith("https://") || mUrl.startsWith("file://")) {
                loadWebview(mUrl);
            } else {
                if (top.mAppConfig.isLoadLocal) {
                    if (mUrl.startsWith("/android_asset"))
                        loadWebview("file://" + pageUri.toString());
                    else
                        loadWebview("file:///android_asset/WebContent" + pageUri.toString());
                } else {
                    // Plain concatenation, so the server URL and the path must together yield
                    // exactly one separating slash.
                    loadWebview(top.mAppConfig.getServerUrl() + mUrl);
                }

            }

        }
    }

    public class CloudWebChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            // Active only with isWebviewDebug. The first matching error word shows one dialog and
            // ends the scan.
            if (message == null || !top.mAppConfig.isWebviewDebug)
                return;
            for (String err : mErrorText) {
                if (message.contains(err)) {
                    String errStr = message + " -- From line "
                            + lineNumber + " of "
                            + sourceID;
                    newDialog(errStr);
                    return;
                }
            }
        }
    }

    /**
     * Substrings matched case-sensitively against each console message.
     */
    String[] mErrorText = {
            "Uncaught", "undefined",
    };

    /**
     * Shows msg in a dialog on mAct whose only button dismisses it.
     */
    protected void newDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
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
     * 支持第三方Cookie
     */
    public void synCookies(Context context) {
        // createInstance runs before the CookieManager is fetched; third-party cookies are enabled
        // only for mWebview and only from Lollipop on, where that call exists.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebview, true);
        }
    }

    public boolean isInterceptUrl() {
        return isInterceptUrl;
    }

    public void setIsInterceptUrl(boolean isInterceptUrl) {
        this.isInterceptUrl = isInterceptUrl;
    }

    private void loadWebview(final String data) {

        // post defers the load to the view's message queue, so loadUrl runs on the UI thread
        // wherever loadWebUrl was called; with a null WebView nothing happens.
        if (null != mWebview)
            mWebview.post(new Runnable() {

                @Override
                public void run() {
                    // Rechecked when the task runs; empty URLs are skipped and exceptions from
                    // loadUrl are logged rather than thrown.
                    if (null != mWebview && !StringUtils.isEmpty(data)) {
                        try {
                            mWebview.loadUrl(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
    }
}
