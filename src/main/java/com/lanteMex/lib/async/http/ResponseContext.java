/*
 * Carries what a response needs for delivery: the Context, the AsyncHttpResponseHandler, the
 * request's UUID and the shouldCanceledAfterDestroy flag. All of these are set once in the
 * constructor. postTime, by contrast, is public, writable and starts at 0.
 */
package com.lanteMex.lib.async.http;

import android.content.Context;

import java.util.UUID;

public class ResponseContext<S, F, P> {
	public long postTime = 0;
	private boolean shouldCanceledAfterDestroy;

	private Context context;
	private AsyncHttpResponseHandler<S, F, P> responseHandler;
	private UUID requestUid;

	public ResponseContext(Context context,
			AsyncHttpResponseHandler<S, F, P> responseHandler, UUID requestUid,
			boolean shouldCanceledAfterDestroy) {
		this.context = context;
		this.responseHandler = responseHandler;
		this.requestUid = requestUid;
		this.shouldCanceledAfterDestroy = shouldCanceledAfterDestroy;
	}

	public boolean shouldCanceledAfterDestroy() {
		return shouldCanceledAfterDestroy;
	}

	public Context getContext() {
		return context;
	}

	public AsyncHttpResponseHandler<S, F, P> getResponseHandler() {
		return responseHandler;
	}

	public UUID getRequestUid() {
		return requestUid;
	}

}
