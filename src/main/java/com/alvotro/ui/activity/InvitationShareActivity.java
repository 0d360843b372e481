/*
 * Hosts a web page in a WebView whose script triggers sharing through an object registered as
 * "AndroidInvitionShare". Each bridge method passes its argument to InvitationShareAdapter, which
 * is created and started in onCreate before the WebView is set up. onDestroy clears the history
 * and cache and destroys the WebView. The back key closes the activity instead of going back in
 * web history.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.util.FragmentLoadWebTools;
import com.alvotro.util.InvitationShareAdapter;
import com.alvotro.vcloud.R;

public class InvitationShareActivity extends BaseActivity {
    private WebView webview;
    private FragmentLoadWebTools mTools;
    private InvitationShareAdapter invitationShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColor(R.color.white);
        setContentView(R.layout.activity_web_page);
        webview = findViewById(R.id.web_view);
        invitationShare = new InvitationShareAdapter(this);
        // The adapter is ready before the bridge is registered, so bridge calls from the page find
        // invitationShare already assigned.
        invitationShare.onCreate();

        mTools = new FragmentLoadWebTools(webview, InvitationShareActivity.this, savedInstanceState);
        mTools.setWebView();
        // Set after mTools.setWebView(), so any cache mode chosen there is replaced and pages are
        // fetched without the cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //设置js监听
        webview.addJavascriptInterface(new ShareInvitation(InvitationShareActivity.this, webview), "AndroidInvitionShare");
    }

    class ShareInvitation extends JavascriptInterfaceObject {

        public ShareInvitation(Activity activity, WebView webView) {
            super(activity, webView);
        }

        @JavascriptInterface
        public void shareQQ(String json) {
            invitationShare.shareQQ(json);
        }

        @JavascriptInterface
        public void shareQQ() {
            invitationShare.shareQQ("ok");
        }

        @JavascriptInterface
        public void shareWX(String json) {
            invitationShare.shareWX(json);
        }

        @JavascriptInterface
        public void shareMessage(String json) {
            invitationShare.shareMessage(json);
        }

        @JavascriptInterface
        public void shareAlvotro(String json) {
            invitationShare.shareAlvotro(json);
        }

        @JavascriptInterface
        public void shareFriendGroup(String json) {
            invitationShare.shareFriendGroup(json);
        }

        @JavascriptInterface
        public void shareSinaWeibo(String json) {
            invitationShare.shareSinaWeibo(json);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate ended before webview was assigned.
        if (webview != null) {
            webview.clearHistory();
            webview.clearCache(true);
            webview.removeAllViews();
            webview.destroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes, even when the WebView has earlier pages, so this key never
        // navigates in-page history.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
