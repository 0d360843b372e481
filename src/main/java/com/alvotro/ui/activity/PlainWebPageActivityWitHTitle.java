/*
 * Shows a web page under a title bar with a back control, loading the URL from the intent extras
 * straight into the WebView with caching turned off. For friends.html pages, a receiver passes
 * remind-state broadcasts to the page's mobileShowReminds function, and onDestroy unregisters it.
 * Both the back control and the back key finish the activity. onResume sends any pending page
 * refresh held in static fields of top, then clears those fields.
 */
package com.alvotro.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.njs.top;
import com.alvotro.util.BroadcastKey;
import com.alvotro.util.InvitationShareAdapter;
import com.alvotro.util.JsCallbackUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.TakePhontUtils;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.R;

import org.json.JSONObject;

public class PlainWebPageActivityWitHTitle extends WebPageActivity {
    private boolean isInterceptUrl = false;
    private InvitationShareAdapter invitationShare;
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
        // Used exactly as given; no path prefix is added before loading.
        url = bundle.getString(EXTRA_WEB_PAGE_URL);
        handler = new Handler();
        setContentView(R.layout.activity_web_page_title);
        webview = findViewById(R.id.web_view);
        // Cache mode is set before the load below, so the first page fetch already bypasses the
        // cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.requestFocusFromTouch();
        webview.requestFocus();
        webview.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        webview.getSettings().setLightTouchEnabled(true);
        //加载Url
        webview.loadUrl(url);
        if (url.contains("friends.html")) {
            // The IntentFilter matches only the "main_remind_state" action that the receiver
            // checks for.
            BroadcastKey.registerReceiver(this, mRemindMsgBroadcast, new IntentFilter("main_remind_state"));
        }
        // The title bar's back control closes the page rather than going back in the WebView
        // history.
        findViewById(R.id.web_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
    }

    @Override
    protected WebView getWebView() {
        return webview;
    }

    @Override
    protected void onResume() {
        // The top fields are static and shared; clearing them means each pending refresh reaches
        // only the first page resumed after it was set.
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
        super.onDestroy();
        if (mUploader != null) {
            mUploader.uploadReceiver.unregister(this);
            ServiceConnection mConnection = mUploader.getmConnection();
            if (mConnection != null) {
                unbindService(mConnection);
            }
        }
        // Registered in onCreate under the same "friends.html" test.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (invitationShare != null) {
            invitationShare.onActivityResult(requestCode, resultCode, data);
        }
        if (mUploader != null) {
            mUploader.setWebview(webview);
            mTakePhontUtils.onActivityResult(requestCode, resultCode, data, mUploader);
        }
    }

    /**
     * Passes a non-empty "type" extra to the page's mobileShowReminds function.
     */
    BroadcastReceiver mRemindMsgBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("main_remind_state")) {
                final String type = intent.getStringExtra("type");
                if (!StringUtils.isEmpty(type)) {
                    // JSONObject.quote gives an escaped string literal, e.g. type abc becomes
                    // javascript:mobileShowReminds("abc").
                    webview.post(() -> webview.loadUrl("javascript:mobileShowReminds(" + JSONObject.quote(type) + ")"));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

}
