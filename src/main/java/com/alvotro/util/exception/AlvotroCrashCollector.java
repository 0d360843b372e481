/*
 * The first getIns call makes this object the process-wide default uncaught-exception handler and
 * keeps the handler it replaces. On a crash it writes the device model, SDK level and stack trace
 * to a timestamped file in the app's files/crash directory, then passes the exception to the
 * earlier handler so normal crash handling still runs.
 */
package com.alvotro.util.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃收集：未捕获的异常写入应用files/crash目录，再交给系统默认处理
 */
public class AlvotroCrashCollector implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AlvotroCrashCollector";
	private static AlvotroCrashCollector ins;

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private AlvotroCrashCollector(Context context) {
		mContext = context;
		// Reads the previous handler before replacing it; reversing the order would store this
		// object and call itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized AlvotroCrashCollector getIns(Context context) {
		if (ins == null) {
			// Only the first context is kept, and later calls ignore their argument. The
			// synchronized method prevents two threads from installing it twice.
			ins = new AlvotroCrashCollector(context);
		}
		return ins;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Names have one-second resolution, and FileWriter without append overwrites, so two
			// crashes in the same second leave only the last one.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT);
			ex.printStackTrace(writer);
		} catch (Exception e) {
			// A failure while writing the log is only logged, so the earlier handler still runs.
			Log.e(TAG, "saveCrashInfo", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
