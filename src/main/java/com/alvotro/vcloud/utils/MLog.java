/*
 * Extends the base library's logger. Error calls also append a timestamped line to a file once
 * setLogPath has been called, pfdStart and pfd time named intervals, and getLineNum reads the
 * caller's line number from a stack trace. File writes are serialized by the class lock, and the
 * timer map by its own lock.
 */
package com.alvotro.vcloud.utils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 应用日志：在库日志之上增加错误日志落盘(setLogPath)、启动耗时统计(pfdStart/pfd)和行号
 */
public class MLog extends com.lanteMex.lib.util.MLog {

	private static final String LOG_FILE = "alvotro_log.txt";
	private static String logPath;
	/**
	 * Start time in milliseconds for each key. Nothing removes an entry; it is only overwritten by
	 * the next pfdStart.
	 */
	private static final Map<String, Long> startTimes = new HashMap<String, Long>();

	/** 设置日志目录，之后的错误日志同时写入该目录下的文件 */
	public static void setLogPath(String path) {
		logPath = path;
	}

	public static void e(String tag, String msg) {
		com.lanteMex.lib.util.MLog.e(tag, msg);
		writeFile(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		com.lanteMex.lib.util.MLog.e(tag, msg, tr);
		// The file gets only the throwable's toString, not its stack trace.
		writeFile(tag, msg + " " + tr);
	}

	/** 开始计时 */
	public static void pfdStart(String key) {
		synchronized (startTimes) {
			startTimes.put(key, System.currentTimeMillis());
		}
	}

	/** 输出距pfdStart(首次调用视为开始)的耗时 */
	public static void pfd(String key) {
		long now = System.currentTimeMillis();
		Long start;
		synchronized (startTimes) {
			start = startTimes.get(key);
			// An unknown key starts its timer now, so this first call reports 0ms.
			if (start == null) {
				startTimes.put(key, now);
				start = now;
			}
		}
		d("pfd", key + " : " + (now - start) + "ms");
	}

	/** 调用者所在的行号 */
	public static int getLineNum() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// Index 0 is this method, so index 1 is its caller. The result is -1 if the trace is that
		// short.
		return trace.length > 1 ? trace[1].getLineNumber() : -1;
	}

	private static synchronized void writeFile(String tag, String msg) {
		// Until setLogPath is called, errors go only to the base logger.
		if (logPath == null) {
			return;
		}
		FileWriter writer = null;
		try {
			// The file is opened in append mode and closed on every call, so each line lands at
			// the file's end.
			writer = new FileWriter(new File(logPath, LOG_FILE), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (Exception e) {
			// 外部存储不可写时只输出到logcat
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
