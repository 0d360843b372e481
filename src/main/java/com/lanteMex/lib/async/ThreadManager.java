/*
 * One lazily created pool of four threads taking tasks from a priority queue.
 */
package com.lanteMex.lib.async;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共享线程池，按任务优先级排队
 */
public class ThreadManager {

	private static final int POOL_SIZE = 4;
	private static ThreadManager instance;

	private final ThreadPoolExecutor executor;

	private ThreadManager() {
		// With core and maximum both four and an unbounded queue, at most four tasks run at once;
		// the rest wait in the queue ordered by PriorityComprator, and only waiting tasks are
		// reordered.
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11, new PriorityComprator()));
		// Idle threads, core ones included, end after 30 seconds.
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized ThreadManager instance() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	/**
	 * @param context 发起任务的页面，可为null
	 */
	public void execute(PriorityFutureTask<?> task, Context context) {
		executor.execute(task);
	}
}
