/*
 * Adds a timing helper to the base logger: each call logs the step number with the current
 * wall-clock milliseconds, so the gap between steps shows elapsed time.
 */
package com.alvotro.util;

import android.util.Log;

/**
 * 日志工具，d/i/e同com.lanteMex.lib.util.MLog
 */
public class LogUtils extends com.lanteMex.lib.util.MLog {

    /**
     * 打点：输出第step步的当前时间，用于统计启动耗时
     */
    public static void time(String tag, int step) {
        Log.i(tag, "step " + step + " : " + System.currentTimeMillis());
    }
}
