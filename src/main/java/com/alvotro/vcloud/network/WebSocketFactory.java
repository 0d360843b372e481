/*
 * Keeps one shared WebSocket client per URI string for the whole process, plus a list of those
 * URIs in insertion order that the bulk close and reconnect calls walk. socket() is the single
 * entry point: it reuses a connected client after attaching the WebView, swaps a disconnected one
 * for a fresh client, or creates one; connecting is left to the caller. destroy() detaches a
 * WebView from every client and then drops the URL list, so later bulk calls only see URLs
 * registered after that.
 */
package com.alvotro.vcloud.network;

import android.webkit.WebView;

import com.alvotro.vcloud.utils.MLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.client.WebSocketClient;

public class WebSocketFactory {
	static final String TAG = WebSocketFactory.class.getSimpleName();

	/**
	 * Keyed by uri.toString(), so getWebSocket and remove only match when given that exact string
	 * form.
	 */
	private static final ConcurrentHashMap<String, MyWebSocketClient> clients = new ConcurrentHashMap<String, MyWebSocketClient>();
	/**
	 * Bulk operations iterate this list, not the map; destroy sets it to null and socket()
	 * recreates it.
	 */
	static List<String> mUrls = new ArrayList<String>();

	public static MyWebSocketClient socket(URI uri, WebView mWebView) {
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		String id = uri.toString();
		// A new client is not connected here; NewWebSocket and connectAll call connect() on what
		// this returns.
		if (!clients.containsKey(id)) {
			MyWebSocketClient mws = new MyWebSocketClient(uri, mWebView, id);
			clients.putIfAbsent(id, mws);
			mUrls.add(id);
			MLog.d("MsgSocketIOClient", "mUrls.size = " + mUrls.size());
		} else {
			MyWebSocketClient mws = clients.get(id);
			// A dead client is closed and replaced rather than reconnected; its id is already in
			// mUrls, so the list gains no duplicate.
			if (!mws.connected) {
				mws.close();
				mws = new MyWebSocketClient(uri, mWebView, id);
				clients.replace(id, mws);
			}else{
				// A live connection is shared, so the extra WebView is added to the existing
				// client.
				mws.addWebView(mWebView);
			}
		}
		// Reads back from the map rather than returning the local, so if another thread's
		// putIfAbsent won, every caller gets the stored client.
		return clients.get(id);
	}

	public static void remove(String id) {
		if (clients != null) {
			clients.remove(id);
		}
		if (mUrls != null) {
			// ArrayList.remove(Object) drops only the first matching entry.
			mUrls.remove(id);
			MLog.d("MsgSocketIOClient", "mUrls.size = " + mUrls.size());
		}

	}

	public static MyWebSocketClient getWebSocket(String url) {
		return clients.get(url);
	}

	/**
	 * Closes connections but keeps both the map entries and the URL list, so connectAll can reopen
	 * the same URLs.
	 */
	public static void closeAll() {
		if (mUrls != null)
			for (int i = 0; i < mUrls.size(); i++) {
				String _url = mUrls.get(i);
				WebSocketClient _ws = getWebSocket(_url);
				if (_ws != null) {
					_ws.close();
				}

			}
	}

	public static void connectAll(WebView mWebView) {
		if (mUrls != null)
			for (int i = 0; i < mUrls.size(); i++) {
				String _url = mUrls.get(i);
				MLog.d("MsgSocketIOClient", "socket connect:url = " + _url);
				try {
					// Going through socket() turns each disconnected client into a new one before
					// it is connected; a bad URI or failed connect is printed and the loop moves
					// on to the next URL.
					MyWebSocketClient _ws = socket(new URI(_url), mWebView);
					if (!_ws.connected) {
						_ws.connect();
					} else {
						_ws.SendOnOpen(mWebView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	}

	public static void destroy(WebView mWebView) {
		if (mUrls != null) {
			for (String _url : mUrls) {
				MyWebSocketClient _ws = getWebSocket(_url);
				if(_ws!=null){
					_ws.removeWebView(mWebView);
				}
			}
			mUrls.clear();
			mUrls = null;
		}
	}
}
