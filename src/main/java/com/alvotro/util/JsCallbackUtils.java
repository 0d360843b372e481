/*
 * Calls the page's nativeBackLoad function from the WebView's thread, inserting strData verbatim,
 * so it must already be a valid JavaScript expression.
 */
package com.alvotro.util;

import android.webkit.WebView;

public class JsCallbackUtils {

    public static void jsCallBack(final WebView webView, final String strData){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:nativeBackLoad("+strData+")");
            }
        });

    }

}
