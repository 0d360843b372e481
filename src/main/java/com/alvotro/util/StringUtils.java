/*
 * Static helpers that turn raw values into display text: timestamps into chat-list, post and
 * gallery date strings, millisecond durations into clock text, byte counts into B/K/M/G, and tag
 * lists into short lines. Every date formatter goes through the private format helper, which
 * builds a new SimpleDateFormat with the default locale on each call. Some helpers read shared app
 * state, such as the text-size scale on AlvotroApplication and chat message send times. The image
 * helpers build a resize suffix for a URL and estimate the size of an upload from width, height
 * and file size.
 */
package com.alvotro.util;

import android.content.Context;

import com.alvotro.entity.ChatMessage;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.SelFileInfo;
import com.lanteMex.lib.util.DensityUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串、时间、尺寸的格式化工具
 */
public class StringUtils {

    /** 聊天中相邻两条消息超过这个间隔才显示时间 */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;
    /** 标签每行的最大字符数 */
    private static final int TIPS_LINE_LENGTH = 16;
    /** 非原图发送时图片长边的上限，同Uploader */
    private static final int SEND_IMAGE_MAX = 1280;

    /**
     * Converts dp to pixels through DensityUtil, using the given context's screen density.
     */
    public static int dpTopx(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** 按用户设置的字体缩放比例换算字号(sp) */
    public static float getCustomTextSize(int sp) {
        // The scale is read on every call, so sizes computed earlier do not follow a later change;
        // for example, 14sp at scale 1.2 gives 16.8.
        return sp * AlvotroApplication.textSizeScal;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        // Unlike isEmpty, this trims first, so a whitespace-only string such as "  " counts as
        // empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 聊天列表时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"
     */
    public static String dateToString(long time) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            // Days are compared by day of year only within the same year. A time from the last day
            // of the previous year, seen on the first day of a new year, fails the year check and
            // gets the full-date form. A future time gives a negative difference and falls through
            // to "MM-dd HH:mm".
            int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return format("HH:mm", time);
            } else if (days == 1) {
                return "昨天 " + format("HH:mm", time);
            }
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** 发布/评论时间："yyyy-MM-dd HH:mm" */
    public static String dateToString2(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** 大图浏览的日期："yyyy年MM月dd日" */
    public static String bigImageDateToString(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /** 时长(毫秒)转为"mm:ss"，超过一小时为"HH:mm:ss" */
    public static String getTimeString(long duration) {
        // Integer division drops the sub-second part. For example, 3725000 ms gives 3725 s, hour
        // 1, minute 2 and second 5, so the result is "01:02:05". Under an hour the minute value is
        // at most 59.
        long seconds = duration / 1000;
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /** 文件大小显示为B/K/M/G */
    public static String reCalculateFileLength(long length) {
        DecimalFormat df = new DecimalFormat("0.0");
        // Each threshold is a power of 1024. Bytes under 1024 are shown without decimals; for
        // example, 1536 gives "1.5K" and 1048576 gives "1.0M".
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            return df.format(length / 1024.0) + "K";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / 1024.0 / 1024.0) + "M";
        }
        return df.format(length / 1024.0 / 1024.0 / 1024.0) + "G";
    }

    /**
     * 按字节截断(中文等非ASCII字符算2个字节)，截断时末尾加"..."
     */
    public static String stringSplitByte(String str, int maxBytes) {
        if (str == null) {
            return "";
        }
        int bytes = 0;
        for (int i = 0; i < str.length(); i++) {
            // A char below 128 counts as 1 byte and any other char counts as 2, so a surrogate
            // pair counts as 4. When the running total first goes over maxBytes, the text before
            // that char is kept. For example, "ab中" with maxBytes 3 gives "ab...", and maxBytes 0
            // on a non-empty string gives "...".
            bytes += str.charAt(i) < 128 ? 1 : 2;
            if (bytes > maxBytes) {
                return str.substring(0, i) + "...";
            }
        }
        return str;
    }

    /**
     * 把标签分行：每个标签前加“#”（点击时去掉“#”搜索），每行的标签用逗号连接，一行的字符数不超过TIPS_LINE_LENGTH(单个过长的标签独占一行)
     */
    public static List<String> dealTipsLength(List<String> tips) {
        List<String> lines = new ArrayList<String>();
        if (tips == null) {
            return lines;
        }
        StringBuilder line = new StringBuilder();
        int lineLength = 0;
        for (String tip : tips) {
            if (isNullOrEmpty(tip)) {
                continue;
            }
            // A line breaks only when it already holds a tag, so a tag longer than
            // TIPS_LINE_LENGTH gets a line to itself and is never split. lineLength counts each
            // tag plus its "#" but not the commas. For example, two 7-char tags bring it to 16 on
            // one line, and a following 1-char tag (16+1>16) starts a new line.
            if (lineLength > 0 && lineLength + tip.length() > TIPS_LINE_LENGTH) {
                lines.add(line.toString());
                line.setLength(0);
                lineLength = 0;
            }
            if (lineLength > 0) {
                line.append(",");
            }
            line.append('#').append(tip);
            lineLength += tip.length() + 1;
        }
        // Adds the last, partly filled line. Blank tags are skipped, so a list that holds only
        // blanks returns an empty list.
        if (lineLength > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /** 图片url后缀：请求服务器按显示尺寸缩放后的图片，格式同直播截图的"_宽_高.png" */
    public static String getImageSize(ImageUtil.Size size) {
        // Missing or non-positive dimensions give "", so appending the result leaves the URL
        // unchanged. For example, 200x150 gives "_200_150.png".
        if (size == null || size.width <= 0 || size.height <= 0) {
            return "";
        }
        return "_" + size.width + "_" + size.height + ".png";
    }

    /**
     * 估算图片实际发送的大小：原图按原大小，否则按Uploader压缩到长边1280后的比例估算
     */
    public static long getImageSendSize(SelFileInfo info) {
        long size = info.getFileSize();
        int width = info.getWidth();
        int height = info.getHeight();
        // Because && binds tighter than ||, the middle test is a single term. Originals, images
        // within 1280 on both sides, and images with an unknown dimension keep their file size.
        if (info.getIsOriginal() || width <= SEND_IMAGE_MAX && height <= SEND_IMAGE_MAX || width <= 0 || height <= 0) {
            return size;
        }
        // The scale fits the longer side to 1280, and the size is multiplied by the scale squared,
        // which is the area ratio. For example, 2560x1920 at 4,000,000 bytes gives scale 0.5 and
        // an estimate of 1,000,000.
        float scale = Math.min((float) SEND_IMAGE_MAX / width, (float) SEND_IMAGE_MAX / height);
        return (long) (size * scale * scale);
    }

    /** 第一条，或与上一条消息相隔超过5分钟时显示时间 */
    public static boolean isShowTimeView(List<ChatMessage> list, int position) {
        // The first position, a null list or an index out of range always shows the time.
        // Otherwise the gap is taken as an absolute value, so messages whose send times are out of
        // order are also compared.
        if (position <= 0 || list == null || position >= list.size()) {
            return true;
        }
        long time = list.get(position).getSendTime();
        long lastTime = list.get(position - 1).getSendTime();
        return Math.abs(time - lastTime) > SHOW_TIME_INTERVAL;
    }

    /**
     * A new SimpleDateFormat is made on each call, so no instance is shared between threads; that
     * class is not built for concurrent use.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
