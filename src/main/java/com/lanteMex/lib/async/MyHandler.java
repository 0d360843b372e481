/*
 * Dispatches each message first to a handler registered for its what code, then to the listener
 * given at construction.
 */
package com.lanteMex.lib.async;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

/**
 * 把消息交给监听者处理的Handler；可以按what单独注册处理者
 */
public class MyHandler extends Handler {

	public interface HandlerListener {
		boolean handleMessage(Message msg);
	}

	private final HandlerListener listener;
	private final SparseArray<HandlerListener> handles = new SparseArray<HandlerListener>();

	public MyHandler(HandlerListener listener) {
		this.listener = listener;
	}

	/** 为某个what注册处理者，优先于构造时的监听者 */
	public void addHandle(int what, HandlerListener handle) {
		// A second registration for the same what replaces the first.
		handles.put(what, handle);
	}

	@Override
	public void handleMessage(Message msg) {
		HandlerListener handle = handles.get(msg.what);
		// Returning true consumes the message; returning false, or having no handler, falls
		// through to the listener, whose return value is ignored.
		if (handle != null && handle.handleMessage(msg)) {
			return;
		}
		if (listener != null) {
			listener.handleMessage(msg);
		}
	}
}
