/*
 * One-method callback for asking an implementer to close its web view.
 */
package com.alvotro.vcloud.ui.commond;

/**
 * @description the Call back of webView to close it
 */

public interface CloseWindow {
    void closeWebView();
}
