/*
 * Keeps AsyncBitmap tasks per Context in a static WeakHashMap, so cancelTask can cancel every task
 * registered for one Context and then drop its list. Weak keys let an otherwise unreachable
 * Context leave the map.
 */
package com.lanteMex.lib.bitmap;

import android.content.Context;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AsyncBitmapManager {
	private static WeakHashMap<Context, ArrayList<ImageWorker.AsyncBitmap>> bitmapMap = new WeakHashMap<Context, ArrayList<ImageWorker.AsyncBitmap>>();

	public static void addAsyncBitmap(ImageWorker.AsyncBitmap task,
			Context context) {
		ArrayList<ImageWorker.AsyncBitmap> tasks = bitmapMap.get(context);
		if (tasks == null) {
			tasks = new ArrayList<ImageWorker.AsyncBitmap>();
			bitmapMap.put(context, tasks);
		}

		tasks.add(task);
	}

	public static void cancelTask(Context context) {
		ArrayList<ImageWorker.AsyncBitmap> bitmapTasks = bitmapMap.get(context);
		if (bitmapTasks != null) {
			for (ImageWorker.AsyncBitmap task : bitmapTasks) {
				task.cancel();
			}
			bitmapMap.remove(context);
		}
	}
}
