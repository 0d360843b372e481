/*
 * Script bridge that lets a page open, use and close WebSockets by URL through WebSocketFactory,
 * reporting events back to its own WebView. The isClose flag, set by closeAll and cleared by
 * connectAll, makes NewWebSocket refuse new sockets while the host has them shut down. Only the
 * (Context, WebView) constructor stores the activity and WebView; the other two leave both null.
 */
package com.alvotro.vcloud.script;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alvotro.vcloud.network.MyWebSocketClient;
import com.alvotro.vcloud.network.WebSocketFactory;
import com.alvotro.vcloud.utils.MLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;

public class JavaScriptInterface {
	private final String TAG = this.getClass().getSimpleName();
	Activity mAct;
	WebView mWebView;
	boolean isClose = false;

	public JavaScriptInterface() {
	};

	public JavaScriptInterface(Context mAct, IScriptAction mscriptAction) {
	}

	public JavaScriptInterface(Context mAct, WebView mWebView) {
		this.mAct = (Activity) mAct;
		this.mWebView = mWebView;
	}

	@JavascriptInterface
	public void openActivity(final String _url) {
	}

	@JavascriptInterface
	public WebSocketClient NewWebSocket(String url) {
		MLog.d("MsgSocketIOClient", "socket NewWebSocket try :url = " + url + "      isClose = " + isClose);
		if (isClose) {
			return null;
		}
		MyWebSocketClient _ws = null;
		try {
			MLog.d("MsgSocketIOClient", "socket NewWebSocket:url = " + url);
			_ws = WebSocketFactory.socket(new URI(url), mWebView);
			if (!_ws.connected) {
				_ws.connect();
			} else {
				_ws.SendOnOpen(mWebView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			_ws = null;
		}
		return _ws;
	}

	@JavascriptInterface
	public void send(String url, String message) {
		// Silently does nothing when no client is stored under exactly this URL string.
		WebSocketClient _ws = WebSocketFactory.getWebSocket(url);
		if (_ws != null) {
			_ws.send(message);
		}
	}

	@JavascriptInterface
	public void close(String url) {
		MLog.e("MsgSocketIOClient", "socket close :url = " + url + "      isClose = " + isClose);
		MyWebSocketClient _ws = WebSocketFactory.getWebSocket(url);
		if (_ws != null) {
			// Invokes the client's onClose callback directly, with code 0 and remote set to false,
			// instead of calling close(); the factory entry is kept.
			_ws.onClose(0, "web client force close......", false);
		}
	}

	public void closeAll() {
		// The flag is set before closing so that NewWebSocket calls made meanwhile return null.
		isClose = true;
		WebSocketFactory.closeAll();
	}

	public void connectAll() {
		isClose = false;
		WebSocketFactory.connectAll(mWebView);
	}

	public void destroy() {
		// Detaches this WebView from every client before the reference is dropped.
		WebSocketFactory.destroy(mWebView);
		mWebView = null;
	}

}
