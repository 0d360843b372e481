/*
 * Receives change notifications and, when given a positive interval, merges bursts of them into
 * one delayed onChange call. notifyChange either posts onChange straight to the handler, or queues
 * the change and schedules a single delayed DO_CHANGE message. The listener registered on the
 * MyHandler then delivers the queued change. recycle drops a pending message and must run before
 * the observer is discarded.
 */
package com.lanteMex.lib.data;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.lanteMex.lib.async.MyHandler;
import com.lanteMex.lib.util.MLog;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 用来处理数据变化，并且对notifyinterval内的变化统一处理
 * 
 * 
 */
public abstract class DataObserver {

	private Handler handler;
	private final long notifyInterval;
	private long lastNotifyTime;
	private final ArrayList<Pair<Uri, Object>> changes;
	private static final int DO_CHANGE = 12321;
	public String name = "myobserver";

	public DataObserver(Handler handler) {
		this(handler, -1);
	}

	/**
	 * 
	 * @param handler notifyIntervalThreshold大于0时必须为MyHandler
	 * @param notifyIntervalThreshold notify的间隔时间，间隔内的变化合并为一次处理
	 */
	public DataObserver(Handler handler, long notifyIntervalThreshold) {
		if (handler == null)
			throw new InvalidParameterException("handler cannot be null");
		this.handler = handler;
		notifyInterval = notifyIntervalThreshold;
		if (notifyInterval > 0) {
			// 设置handler的执行过程为时间到了后出发
			if (!(handler instanceof MyHandler))
				throw new InvalidParameterException("handler must be ObserverHandler");
			MyHandler oHandler = (MyHandler) handler;
			// Only the first queued change reaches onChange; later ones are discarded. Example
			// with an interval of 500 ms: changes at 0, 100 and 200 ms produce one message at 500
			// ms, and that message delivers the change from 0 ms.
			oHandler.addHandle(DO_CHANGE, new MyHandler.HandlerListener() {
				@Override
				public boolean handleMessage(Message msg) {
					lastNotifyTime = System.currentTimeMillis();
					if (changes.size() > 0) {
						Pair<Uri, Object> p = changes.get(0);
						changes.clear();
						onChange(p.first, p.second);
					}
					// 通过修改name可以来区分observer
					MLog.d(name, "data observer " + lastNotifyTime);
					return true;
				}
			});
			// Null when the interval is not positive, since only the delayed path touches it.
			changes = new ArrayList<Pair<Uri, Object>>();

		} else {
			changes = null;
		}
	}

	/**
	 * notify 该资源提供的数据发现改变，时候immediately，如果是否，则过等待notifyinterval后使用resolver api
	 * @param uri
	 * @param change
	 * @param immediately
	 */
	public void notifyChange(final Uri uri, final Object change, boolean immediately) {
		if (notifyInterval <= 0 || immediately) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onChange(uri, change);
				}
			});
		} else {
			changes.add(new Pair<Uri, Object>(uri, change));
			// A pending message already covers this change, so no second timer is started; the
			// window is counted from the first queued change, not the latest.
			if (handler.hasMessages(DO_CHANGE))
				MLog.d(name, "has message " + lastNotifyTime);
			else {
				Message msg = handler.obtainMessage(DO_CHANGE);
				handler.sendMessageDelayed(msg, notifyInterval);
				MLog.d(name, "send delay " + notifyInterval + " " + lastNotifyTime);
			}
		}
	}

	/**
	 * 必须在unResovler时调用，否则无法从handler中清理未执行的消息
	 */
	public void recycle() {
		if (handler != null)
			handler.removeMessages(DO_CHANGE);
	};

	/**
	 * 在handler所在的线程中回调
	 * 
	 * @param uri
	 * @param change
	 */
	public abstract void onChange(Uri uri, Object change);

}
