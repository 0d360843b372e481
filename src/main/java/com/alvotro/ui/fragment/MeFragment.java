/*
 * Hosts a WebView that loads a fixed relative page through FragmentLoadWebTools, exposes a
 * JavascriptInterfaceObject to the page under the name "Android", and reports page completion to a
 * ViewLoadFinish listener. The listener may be supplied before or after onCreateView.
 * setLoadFinish stores it and forwards it to the JS interface only once that object exists, and
 * onCreateView hands over whatever is stored at that moment. refresh clears
 * MainActivity.mIsNeedReloadMeView before reloading.
 */
package com.alvotro.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.widgets.AlvotroWebVewClient;
import com.alvotro.util.FragmentLoadWebTools;
import com.alvotro.vcloud.R;

/**
 * 首页“我”tab，显示H5页面 my/my.html。页面加载完成后通知 ViewLoadFinish（主界面此时开始同步数据）
 */
public class MeFragment extends CloudWebViewFragment {

    private static final String URL = "/mobile/html/my/my.html";

    public WebView webview;
    private FragmentLoadWebTools mTools;
    private JavascriptInterfaceObject mJsInterface;
    private JavascriptInterfaceObject.ViewLoadFinish mViewLoadFinish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        webview = view.findViewById(R.id.web_view);
        mTools = new FragmentLoadWebTools(webview, getActivity(), savedInstanceState);
        mTools.setWebView();
        webview.setWebViewClient(new AlvotroWebVewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The field is read each time a page finishes, so a listener set after the client
                // was created is still called; before setLoadFinish it is null and nothing
                // happens.
                if (mViewLoadFinish != null) {
                    mViewLoadFinish.loadFinish();
                }
            }
        });
        //注入webview js接口实现
        mJsInterface = new JavascriptInterfaceObject(getActivity(), webview);
        // Passes null when setLoadFinish has not been called yet; a later setLoadFinish call fills
        // it in.
        mJsInterface.setLoadFinish(mViewLoadFinish);
        webview.addJavascriptInterface(mJsInterface, "Android");
        mTools.loadWebUrl(URL);
        return view;
    }

    /**
     * 设置页面加载完成的回调，可以在页面创建之前调用
     */
    public void setLoadFinish(JavascriptInterfaceObject.ViewLoadFinish viewLoadFinish) {
        mViewLoadFinish = viewLoadFinish;
        if (mJsInterface != null) {
            mJsInterface.setLoadFinish(viewLoadFinish);
        }
    }

    /**
     * 重新加载“我”的页面（断网后重新同步完成时）
     */
    public void refresh() {
        if (webview != null) {
            MainActivity.mIsNeedReloadMeView = false;
            // View.post queues the reload on the UI thread, so refresh can be called from any
            // thread while the view exists.
            webview.post(() -> webview.reload());
        }
    }
}
