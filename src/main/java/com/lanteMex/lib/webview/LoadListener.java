/*
 * Receives the ZHWebviewData that BrowseController passes once cached or fresh content is ready.
 */
package com.lanteMex.lib.webview;

public interface LoadListener {
  void loadFinish(Object obj);
}
