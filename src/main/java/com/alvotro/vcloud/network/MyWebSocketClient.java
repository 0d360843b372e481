/*
 * Wraps one WebSocket client connection and passes its events to every attached WebView by posting
 * a javascript: URL to each view. Pages attach through the constructor, addWebView or SendOnOpen,
 * and detach with removeWebView. The list is copy-on-write, so a page can be removed while an
 * event is being sent. The connected flag is set in onOpen and cleared in onClose, and it gates
 * the close event. onClose also drops this client from WebSocketFactory while the link is still
 * open.
 */
package com.alvotro.vcloud.network;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alvotro.vcloud.utils.MLog;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * One WebSocket connection per URL, shared by the pages that opened it. Every event is passed to
 * each page as a call of WebSocket.onopen / onmessage / onclose / onerror with
 * {"_target": id, "data": text}, where id is the URL the page gave to NewWebSocket.
 */
public class MyWebSocketClient extends WebSocketClient {
	static final String TAG = MyWebSocketClient.class.getSimpleName();

	private static final String EVENT_ON_OPEN = "onopen";
	private static final String EVENT_ON_MESSAGE = "onmessage";
	private static final String EVENT_ON_CLOSE = "onclose";
	private static final String EVENT_ON_ERROR = "onerror";

	/**
	 * True between onOpen and onClose. onClose reads it before clearing it, to decide whether the
	 * pages hear the close.
	 */
	public boolean connected = false;

	private final String id;
	private final List<WebView> mWebViews = new CopyOnWriteArrayList<WebView>();

	public MyWebSocketClient(URI serverUri, WebView webView, String id) {
		super(serverUri);
		this.id = id;
		addWebView(webView);
	}

	public void addWebView(WebView webView) {
		// Null is ignored, and a page already in the list is not added twice, so each page
		// receives each event once.
		if (webView != null && !mWebViews.contains(webView)) {
			mWebViews.add(webView);
		}
	}

	public void removeWebView(WebView webView) {
		mWebViews.remove(webView);
	}

	/**
	 * Tells one page that the connection, already open before it asked, is open.
	 */
	public void SendOnOpen(WebView webView) {
		addWebView(webView);
		sendToWebView(webView, EVENT_ON_OPEN, "");
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		MLog.d(TAG, "onOpen: " + id);
		connected = true;
		sendToAll(EVENT_ON_OPEN, "");
	}

	@Override
	public void onMessage(String message) {
		sendToAll(EVENT_ON_MESSAGE, message);
	}

	/**
	 * Called by the library when the connection has closed, and by a page that closes it (the
	 * connection is still open then): that closes it and makes the factory forget this URL, so
	 * connectAll does not open it again. The pages are told once.
	 */
	@Override
	public void onClose(int code, String reason, boolean remote) {
		MLog.d(TAG, "onClose: " + id + " code = " + code + " reason = " + reason);
		boolean wasConnected = connected;
		connected = false;
		// Runs only while the link is still open. The factory entry is removed only if it still
		// maps this id to this client, so a newer client under the same URL is kept.
		if (getConnection() != null && getConnection().isOpen()) {
			close();
			if (WebSocketFactory.getWebSocket(id) == this) {
				WebSocketFactory.remove(id);
			}
		}
		if (wasConnected) {
			sendToAll(EVENT_ON_CLOSE, reason == null ? "" : reason);
		}
	}

	@Override
	public void onError(Exception ex) {
		MLog.e(TAG, "onError: " + id + " " + ex);
		// A null message becomes the text "null" rather than a missing value.
		sendToAll(EVENT_ON_ERROR, String.valueOf(ex.getMessage()));
	}

	private void sendToAll(String event, String data) {
		for (WebView webView : mWebViews) {
			sendToWebView(webView, event, data);
		}
	}

	private void sendToWebView(final WebView webView, String event, String data) {
		if (webView == null) {
			return;
		}
		// Both id and data are JSON-quoted, and every % becomes %25 so the URL decoding of a
		// javascript: URL leaves the text as sent, e.g. data "50%" reaches the page as "50%".
		final String js = "javascript:" + ("WebSocket." + event + "({\"_target\":" + JSON.toJSONString(id)
				+ ",\"data\":" + JSON.toJSONString(data) + "})").replace("%", "%25");
		// loadUrl is called on the view's own thread, while these events arrive on the socket
		// library's thread, so the call is posted.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}
}
