/*
 * Formats dates as month-day hour:minute in the device locale and builds the "last updated"
 * caption for pull-to-refresh headers.
 */
package com.alvotro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class AlvotroDateUtils {

    /** 格式化为"MM-dd HH:mm" */
    public static String dateFormat(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** 下拉刷新头部显示的上次刷新时间 */
    public static String getPullRefreshTime(String time) {
        return "最后更新：" + time;
    }
}
