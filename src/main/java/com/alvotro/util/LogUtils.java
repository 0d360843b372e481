package com.alvotro.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 打点：输出第step步的当前时间，用于统计启动耗时
     */
    public static void time(String tag, int step) {
        Log.i(tag, "step " + step + " : " + System.currentTimeMillis());
    }
}
