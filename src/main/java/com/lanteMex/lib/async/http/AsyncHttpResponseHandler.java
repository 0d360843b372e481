/*
 * Turns an HTTP response into typed callbacks. sendResponseMessage sends status 300 and above to
 * failure and lower codes to the subclass's success parser. Each outcome travels as a Message to
 * handleMessage, which calls onStart, onFinish, onProgress, onSuccess or onFailure. Messages go
 * through a MyHandler when the constructing thread had a Looper; otherwise, or in sync mode, they
 * are handled at once on the sending thread. hidePostBack drops every later message until
 * doPostBack.
 */
package com.lanteMex.lib.async.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanteMex.lib.async.MyHandler;
import com.lanteMex.lib.util.MLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class AsyncHttpResponseHandler<S, F, Progress> implements
		MyHandler.HandlerListener {
	protected static final String LOG_TAG = "AsyncHttpResponseHandler";

	private static final int SUCCESS_MESSAGE = 0;
	private static final int FAILURE_MESSAGE = 1;
	private static final int START_MESSAGE = 2;
	private static final int FINISH_MESSAGE = 3;
	private static final int PROGRESS_MESSAGE = 4;

	private Handler handler;
	private static final Object lock = new Object();
	/**
	 * When false, sendMessage discards every message, so no callback runs at all.
	 */
	private boolean isPostBack = true;
	private boolean useSyncMode = false;// 是否为同步执行模式

	public AsyncHttpResponseHandler() {
		// Set up a handler to post events back to the correct thread if
		// possible
		if (Looper.myLooper() != null) {
			handler = new MyHandler(this);
		}
	}

	public void hidePostBack() {
		synchronized (lock) {
			isPostBack = false;
		}
	}

	public void doPostBack() {
		synchronized (lock) {
			isPostBack = true;
		}
	}

	public void onStart() {

	}

	public void onFinish() {

	}

	public void onProgress(Progress pro) {

	}

	public void onSuccess(S content) {
	}

	public void onFailure(F failture) {
	}

	public boolean replaceURIHost(HttpUriRequest req) {
		return false;
	}

	protected void sendSuccessMessage(S taskResponse) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, taskResponse));
	}

	protected void sendFailureMessage(Throwable e, String responseBody) {
		// handleFailureMessage runs on the calling thread before posting; only onFailure runs
		// through the handler.
		F failture = handleFailureMessage(e, responseBody);
		sendMessage(obtainMessage(FAILURE_MESSAGE, failture));
	}

	protected void sendProgressMessage(Progress pro) {
		sendMessage(obtainMessage(PROGRESS_MESSAGE, pro));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	public void publish(Progress pro) {
		sendMessage(obtainMessage(PROGRESS_MESSAGE, pro));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case SUCCESS_MESSAGE:
				onSuccess((S) msg.obj);
				return true;
			case FAILURE_MESSAGE:
				F repsonse = (F) msg.obj;
				onFailure(repsonse);
				return true;
			case START_MESSAGE:
				onStart();
				return true;
			case FINISH_MESSAGE:
				onFinish();
				return true;
			case PROGRESS_MESSAGE:
				onProgress((Progress) msg.obj);
				default:
					return false;
		}
	}

	protected void sendMessage(Message msg) {
		if (isPostBack) {
			// Sync mode or a missing handler runs the callback right away on the current thread,
			// so it completes before sendMessage returns.
			if (useSyncMode || handler == null) {
				handleMessage(msg);
			} else {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 设置是否作为同步方式执行
	 * @param useSyncMode
	 */
	public void setSyncMode(boolean useSyncMode) {
		this.useSyncMode = useSyncMode;
	}

	public boolean isSyncMode() {
		return useSyncMode;
	}

	/**
	 * Reuses the handler's message pool when there is a handler; without one, a fresh Message gets
	 * the same what and obj.
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		// Example: a 404 whose body reads "not found" reaches handleFailureMessage with an
		// HttpResponseException holding 404 and the reason phrase, plus that body.
		if (status.getStatusCode() >= 300) {
			String responseBody = null;
			try {
				HttpEntity temp = response.getEntity();
				HttpEntity entity = null;
				if (temp != null) {
					// Buffering lets the whole entity be read as a string, even if the underlying
					// content stream can only be consumed once.
					entity = new BufferedHttpEntity(temp);
				}
				if (entity != null) {
					responseBody = EntityUtils.toString(entity);
				}
			}catch (IOException e) {
				MLog.e(LOG_TAG, e.getMessage(), e);
				sendFailureMessage(e, (String) null);
			}
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),status.getReasonPhrase()), responseBody);
		}else {
			// Codes below 300 count as success. Any exception thrown while parsing becomes a
			// failure with a null body.
			try {
				S taskResponse=handleSuccessStringMessage(response);
				sendSuccessMessage(taskResponse);
			}catch (IOException e) {
				MLog.e(LOG_TAG, e.getMessage(), e);
				sendFailureMessage(e, (String) null);
			} catch (Exception e) {
				MLog.e(LOG_TAG, e.getMessage(), e);
				sendFailureMessage(e, (String) null);
			}
		}
	}

	/**
	 * Converts a successful response into the success value, on the thread that called
	 * sendResponseMessage.
	 */
	protected abstract S handleSuccessStringMessage(HttpResponse response)
			throws Exception;

	/**
	 * Builds the value passed to onFailure; responseBody is null for thrown exceptions and for
	 * error responses without an entity.
	 */
	protected abstract F handleFailureMessage(Throwable e, String responseBody);
}
