/*
 * Turns change notifications for a registered URI pattern into asynchronous data loads.
 * DataResolver delivers a change to onChange on the handler thread. onChange wraps fetchData in a
 * PriorityFutureTask that runs on ThreadManager's pool, and the loaded result is posted back
 * through the same handler to the FetcherListener. Weak references to each task are kept so that
 * unRegister can cancel loads still in flight before it detaches from DataResolver.
 */
package com.lanteMex.lib.data;

import android.net.Uri;
import android.os.Handler;

import com.lanteMex.lib.async.PriorityFutureTask;
import com.lanteMex.lib.async.ThreadManager;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 负责异步的对一个Uri进行数据获取并转换，该实现可以类比ContentMananger，但是不需要客户端实现转换函数（字符串转checksum进行内容比较）
 * 获取数据在线程池中进行，需要的是快速处理（IO，数据库操作）
 * 这个类使用起来类似带有fetch函数的URIObserver，fetch函数在uri变化时由改类进行调用，在内部进行异步处理
 * 
 * 
 * @param <T> 请求数据的格式
 * @param <C> 数据改变的信息类型
 */
public abstract class DataFetcher<T, C> extends DataObserver {
	private final Handler handler;
	private Uri uri;
	private FetcherListener<T, C> listener;

	// future task的做用：回收取消线程池中的任务
	private ArrayList<WeakReference<PriorityFutureTask<Object>>> callbacks;

	public DataFetcher(Handler handler, FetcherListener<T, C> listener) {
		// An interval of -1 makes DataObserver deliver every change at once, without merging.
		this(handler, listener, -1);
	}

	public DataFetcher(Handler handler, FetcherListener<T, C> listener, long notifyIntervalThreshold) {
		super(handler, notifyIntervalThreshold);
		if (handler == null)
			throw new InvalidParameterException("handler cannot be null");
		this.handler = handler;
		this.listener = listener;
		callbacks = new ArrayList<WeakReference<PriorityFutureTask<Object>>>();
	}

	public void setFetcherListener(FetcherListener<T, C> listener) {
		this.listener = listener;
	}

	/**
	 * By default this is a plain unchecked cast of the notified object. It runs twice per change,
	 * once on the pool thread and once on the handler thread, so overrides should give the same
	 * result both times.
	 */
	public C convertToChangeData(Object data) {
		return (C) data;
	};

	/**
	 * Runs on a pool thread, never on the handler thread; its return value, even null, is handed
	 * to the listener.
	 */
	public abstract T fetchData(Uri uri, C changeInfo);

	@Override
	public void onChange(final Uri uri, final Object change) {

		final PriorityFutureTask<Object> curTask = new PriorityFutureTask<Object>(new Runnable() {
			@Override
			public void run() {
				final T data = fetchData(uri, convertToChangeData(change));
				// 回到主线程去通知其他人
				if (listener != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDataChanged(uri, data, convertToChangeData(change));
						}
					});
			}
		}, null, 0);

		callbacks.add(new WeakReference<PriorityFutureTask<Object>>(curTask));
		ThreadManager.instance().execute(curTask, null);
	}

	/**
	 * 注册该类关注的资源
	 * @param uri
	 */
	public void register(String uri) {
		if (this.uri != null) {
			throw new InvalidParameterException("bad registered uri, cannot register again");
		}
		if (uri != null) {
			DataResolver.instance().registerObserver(uri, this);
		}
	}

	/**
	 * 取消对资源的关注，并取消尚未完成的任务
	 */
	public void unRegister() {
		for (WeakReference<PriorityFutureTask<Object>> weaktask : callbacks) {
			PriorityFutureTask<Object> task = weaktask.get();
			if (task != null) {
				try {
					task.cancel(true);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
		DataResolver.instance().unregisterObserver(this);
	}

	public interface FetcherListener<T, C> {
		/**
		 * 
		 * @param uri 请求的uri
		 * @param data 获得的数据
		 * @param change resovler notify change时传过来的数据
		 */
		void onDataChanged(Uri uri, T data, C change);
	}
}
