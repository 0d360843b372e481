/*
 * A FutureTask carrying a public, mutable priority that the pool's queue comparator reads when
 * ordering waiting tasks.
 */
package com.lanteMex.lib.async;

import java.util.concurrent.FutureTask;

/**
 * 带优先级的任务，数值小的先执行（见PriorityComprator）
 */
public class PriorityFutureTask<T> extends FutureTask<T> {

	public int priority;

	public PriorityFutureTask(Runnable runnable, T result, int priority) {
		super(runnable, result);
		this.priority = priority;
	}
}
