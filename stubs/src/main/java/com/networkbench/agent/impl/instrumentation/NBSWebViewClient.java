/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSWebViewClient (networkbench / Tingyun
 * APM, not served): a plain WebViewClient.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
