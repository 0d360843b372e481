/*
 * Shows a web page in a WebView, taking the page URL from the launching intent's extras and adding
 * a "/mobile/html/" prefix to bare page names. The page is loaded through FragmentLoadWebTools,
 * and page scripts can reach the share methods of ShareInvitation under the name "Android". Extra
 * setup depends on substrings of the URL: an Uploader for info and member management pages, and a
 * remind-state receiver for friends pages. onDestroy undoes that setup using the same URL tests,
 * so url must not change after onCreate. onResume sends any pending page refresh held in static
 * fields of top, then clears those fields.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.top;
import com.alvotro.ui.dialog.NormalDialog;
import com.alvotro.util.BroadcastKey;
import com.alvotro.util.FragmentLoadWebTools;
import com.alvotro.util.InvitationShareAdapter;
import com.alvotro.util.JsCallbackUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.TakePhontUtils;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.R;

import org.json.JSONObject;

public class PlainWebPageActivity extends WebPageActivity {
    /**
     * Only read in onCreate, so setIsInterceptUrl has an effect on the loader only when called
     * before onCreate runs.
     */
    private boolean isInterceptUrl = false;
    private FragmentLoadWebTools mTools;
    /**
     * Assigned by the ShareInvitation constructor when the interface is added in onCreate; null
     * before that.
     */
    private InvitationShareAdapter invitationShare;
    /**
     * Non-null only for info.html and member_management.html pages; onActivityResult and onDestroy
     * check it before use.
     */
    private Uploader mUploader;
    private Context mContext;
    public TakePhontUtils mTakePhontUtils;
    private String url;
    private Handler handler;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTakePhontUtils = new TakePhontUtils(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mContext = this;
        url = bundle.getString(EXTRA_WEB_PAGE_URL);
        handler = new Handler();
        System.out.println("web page url: " + url);
        // Tested before the prefix is added, so a bare "reg_page1.html" does not match here; it
        // becomes "/mobile/html/reg_page1.html" only below.
        if (url.contains("/mobile/html/reg_page1.html") || url.contains("/mobile/html/reg_page2.html"))
            setColor(R.color.white);
        // Relative names get the prefix, e.g. "friends.html" becomes "/mobile/html/friends.html".
        // A URL containing "mobile/html", "atlasShare.html" or "public_page" is kept as it is.
        if (!url.contains("mobile/html") && !url.contains("atlasShare.html") && !url.contains("public_page")) {
            url = "/mobile/html/" + url;
        }
        setContentView(R.layout.activity_web_page);
        webview = findViewById(R.id.web_view);

        mTools = new FragmentLoadWebTools(webview, this, savedInstanceState);
        if (isInterceptUrl) mTools.setIsInterceptUrl(isInterceptUrl);
        mTools.setWebView();
        // Set after setWebView, so this cache mode is the one in force whatever setWebView
        // configured.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Registered before the load below, so the page can see the Android object from its first
        // load; the constructor also creates invitationShare.
        webview.addJavascriptInterface(new ShareInvitation(this, webview), "Android");
        webview.requestFocusFromTouch();
        webview.requestFocus();
        webview.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        webview.getSettings().setLightTouchEnabled(true);
        //加载Url
        mTools.loadWebUrl(url);
        if (url.contains("info.html") || url.contains("member_management.html")) {
            mUploader = new Uploader(this);
            // The uploader's receiver stays registered until onDestroy.
            mUploader.uploadReceiver.register(this);
        }
        if (url.contains("friends.html")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("main_remind_state");
            BroadcastKey.registerReceiver(this, mRemindMsgBroadcast, intentFilter);
        }
        getPassData();
    }

    @Override
    protected WebView getWebView() {
        return webview;
    }

    @Override
    protected void onResume() {
        // The top fields are static and shared; clearing them right away means each pending
        // refresh reaches only the first page resumed after it was set.
        if (top.mIsRefreshJsUi) {
            JsCallbackUtils.jsCallBack(webview, top.mRefreshJsUiDate);
            top.mIsRefreshJsUi = false;
            top.mRefreshJsUiDate = "";
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // These teardown steps use the same conditions as the setup in onCreate.
        super.onDestroy();
        if (mUploader != null) {
            mUploader.uploadReceiver.unregister(this);
            ServiceConnection mConnection = mUploader.getmConnection();
            if (mConnection != null) {
                unbindService(mConnection);
            }
        }
        if (url.contains("friends.html")) {
            unregisterReceiver(mRemindMsgBroadcast);
        }
    }

    public static final String TAG = "PlainWebPageAty";

    public boolean isInterceptUrl() {
        return isInterceptUrl;
    }

    public void setIsInterceptUrl(boolean isInterceptUrl) {
        this.isInterceptUrl = isInterceptUrl;
    }

    /**
     * Its methods are called from page JavaScript on the WebView's bridge thread, not the main
     * thread.
     */
    class ShareInvitation extends JavascriptInterfaceObject {

        public ShareInvitation(Activity context, WebView mWebView) {
            super(context, mWebView);
            // Writes the outer activity's field, so onActivityResult can forward results to this
            // adapter.
            invitationShare = new InvitationShareAdapter(context);
            invitationShare.onCreate();
        }

        @JavascriptInterface
        public void shareQQ(String json) {
            invitationShare.shareQQ(json);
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
        public void shareSinaWeibo(final String json) {
            // handler was created in onCreate on the main thread, so this share runs on the main
            // thread; the other share methods run directly on the bridge thread.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invitationShare.shareSinaWeibo(json);
                    }
                });
            }
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (invitationShare != null) {
            invitationShare.onActivityResult(requestCode, resultCode, data);
        }
        if (mUploader != null) {
            // The uploader is given the WebView before the photo result is handled, so upload
            // results can reach the page.
            mUploader.setWebview(webview);
            mTakePhontUtils.onActivityResult(requestCode, resultCode, data, mUploader);
        }
    }

    /**
     * Shows the expired invitation code dialog when the intent asks for it; when the extra is
     * missing, the default of false means no dialog is shown.
     */
    public void getPassData() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean showDialog = false;
            int type = 200;
            showDialog = intent.getBooleanExtra("show_use_invition_un_success", false);//是否需要展示填写邀请码时候，展示该用户的邀请码已经不可以使用
            type = intent.getIntExtra("use_invition_un_success_type", 200);
            if (showDialog) {
                NormalDialog.showDialog(mContext, R.string.invition_code_outdate, R.string.it_is_ok);
            }
        }

    }

    /**
     * Registered only for friends.html pages; it passes the broadcast's "type" extra to the page.
     */
    BroadcastReceiver mRemindMsgBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("main_remind_state")) {
                final String type = intent.getStringExtra("type");
                if (!StringUtils.isEmpty(type)) {
                    // JSONObject.quote turns the value into a quoted and escaped string literal,
                    // e.g. type abc gives javascript:mobileShowReminds("abc"); post queues the
                    // call on the view's thread.
                    webview.post(() -> webview.loadUrl("javascript:mobileShowReminds(" + JSONObject.quote(type) + ")"));
                }
            }
        }
    };

}
