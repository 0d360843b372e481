/*
 * Builds configured WebViews for H5 pages and pushes group data into them. newWebView wires a
 * page-finished callback, enables JavaScript and DOM storage, allows remote debugging only in
 * debuggable builds, and exposes a JavascriptInterfaceObject to scripts. returnGroupsToWebView
 * serialises the groups to JSON and calls the page's setGroupData through a javascript: URL posted
 * to the view's thread.
 */
package com.alvotro.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alvotro.entity.Group;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.ui.widgets.AlvotroWebVewClient;

import java.util.List;

public class LiveUtils {
    /**
     * 把所有的群组的数据传回给webview h5页面
     */
    public static void returnGroupsToWebView(List<Group> groups,WebView wv) {
        // The JSON array becomes the literal call argument; for example, two groups give
        // setGroupData([{...},{...}]).
        String _url = "javascript:setGroupData(" + JSON.toJSONString(groups) + ")";
        LiveUtils.sendMsgtoWebviewEx(_url,wv);//更新webview中的数据
    }
    /**
     *  给webview发送数据
     */
    private static void sendMsgtoWebviewEx(final String data,final WebView wv) {
        // A null view drops the data without error.
        if(wv!=null){
            // Posting runs loadUrl on the view's thread, so callers may be on any thread.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    wv.loadUrl(data);
                }
            });
        }
    }

    /**
     * 新建一个WebView并使用之
     */
    public static WebView newWebView(Activity activity, final OnPageFinished onPageFinished) {
        WebView webview = new WebView(activity);
        webview.setWebViewClient(new AlvotroWebVewClient(activity) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The base client's handling runs first, then the caller's callback, for each page
                // that finishes.
                super.onPageFinished(view, url);
                onPageFinished.run(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient());

        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);

        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSavePassword(false);

        // Pages loaded from files may still be opened, but their scripts cannot read other files
        // or cross-origin content.
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Loads skip the cache even though the app cache is enabled above.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setVerticalScrollBarEnabled(false);

        // setWebContentsDebuggingEnabled needs API 19, and it is turned on only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= 19
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //注入webview js接口实现
        JavascriptInterfaceObject jsInterface = new JavascriptInterfaceObject(activity, webview);
        // Page scripts reach the interface as window.Android.
        webview.addJavascriptInterface(jsInterface, "Android");

        return webview;
    }

    public static interface OnPageFinished {
        public void run(WebView view, String url);
    }

}
