/*
 * Hosts a WebView that FragmentLoadWebTools sets up and loads with the discover page, with a
 * JavascriptInterfaceObject exposed to the page under the name Android.
 */
package com.alvotro.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.util.FragmentLoadWebTools;
import com.alvotro.vcloud.R;

/**
 * 首页“发现”tab，显示H5页面 discover/discover.html
 */
public class DiscoverFragment extends CloudWebViewFragment {

    private static final String URL = "/mobile/html/discover/discover.html";

    /**
     * Null until onCreateView runs, which refresh checks for.
     */
    WebView webview;
    private FragmentLoadWebTools mTools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        webview = view.findViewById(R.id.web_view);
        mTools = new FragmentLoadWebTools(webview, getActivity(), savedInstanceState);
        mTools.setWebView();
        //注入webview js接口实现
        webview.addJavascriptInterface(new JavascriptInterfaceObject(getActivity(), webview), "Android");
        mTools.loadWebUrl(URL);
        return view;
    }

    /**
     * 重新加载发现页（H5通知发现页有更新时）
     */
    public void refresh() {
        if (webview != null) {
            // Posting runs the reload on the view's UI thread, whatever thread refresh is called
            // from.
            webview.post(() -> webview.reload());
        }
    }
}
