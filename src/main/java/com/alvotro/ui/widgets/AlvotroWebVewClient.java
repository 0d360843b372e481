/*
 * Passes request interception to CloudWebViewClient only when setIsInterceptUrl(true) has been
 * called.
 */
package com.alvotro.ui.widgets;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alvotro.util.CloudWebViewClient;

/**
 * 应用内H5页面使用的WebViewClient。
 * 设置了拦截（setIsInterceptUrl(true)）时，file:/// 页面优先从更新下载的web包读取，其次从assets读取；
 * 否则由WebView自己加载。
 */
public class AlvotroWebVewClient extends CloudWebViewClient {

    private boolean isInterceptUrl = false;

    public AlvotroWebVewClient(Activity act) {
        super(act);
    }

    public void setIsInterceptUrl(boolean isInterceptUrl) {
        this.isInterceptUrl = isInterceptUrl;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView load the URL itself; the flag defaults to false, and
        // MeFragment never sets it, so its page is never intercepted.
        if (!isInterceptUrl) {
            return null;
        }
        return super.shouldInterceptRequest(view, url);
    }
}
