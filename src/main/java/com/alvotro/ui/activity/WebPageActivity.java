/*
 * Base for screens whose page is a web view: the back key is handed to the page's script, and
 * close() performs the real back navigation and hides the soft keyboard. Subclasses supply the web
 * view.
 */
package com.alvotro.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alvotro.ui.activity.base.BaseActivity;

public abstract class WebPageActivity extends BaseActivity {

    /**
     * The key is prefixed with the class's canonical name, so it will not clash with other extras.
     */
    public final static String EXTRA_WEB_PAGE_URL = WebPageActivity.class
            .getCanonicalName() + "_WEB_PAGE_URL";

    @Override
    public void onBackPressed() {
        // Call Js's backPressed method handle onBackpressed in Js.
        getWebView().loadUrl("javascript:OnBack()");
    }

    public void close() {
        // This bypasses the script override and goes back directly.
        super.onBackPressed();
        View focusView = getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    abstract protected WebView getWebView();
}
