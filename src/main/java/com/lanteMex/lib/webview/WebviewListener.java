/*
 * Callbacks matching WebView page events, errors, titles and URL overrides, plus an error-page
 * URL; also receives downloads as a DownloadListener.
 */
package com.lanteMex.lib.webview;

import android.graphics.Bitmap;
import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebviewListener extends DownloadListener {
  void onPageFinished(WebView page, String url);

  void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl);

  void onReceivedTitle(String title);

  boolean shouldOverrideUrlLoading(WebView view, String url);

  String errorUrl();

  void onPageStarted(WebView view, String url, Bitmap favicon);
}
