/*
 * Constants interface: its fields are implicitly public static final even without the keyword, so
 * every value here is a fixed constant. It groups list-row and main-item heights, three text-size
 * levels with matching scale factors, and string keys for empty-data notices, input-view height,
 * text scale and version-update cancellation.
 */
package com.alvotro.util;

public interface AlvotroStrings {

    /**
     * List row heights; SMALL and NOMAL currently hold the same value, 64.
     */
    public static int APP_LISTIVIEW_HEIGHT_SMALL = 64;
    public static int APP_LISTIVIEW_HEIGHT_NOMAL = 64;
    public static int APP_LISTIVIEW_ITEM_HEIGHT_BIG = 68;

    public static int APP_MAINITEM_HEIGHT_NOMAL = 54;
    public static int APP_MAINITEM_HEIGHT_BIG = 58;
    public static int APP_MAINITEM_HEIGHT_SMALL = 50;

    /**
     * Text-size level codes 0 to 2, one per scale factor below.
     */
    public static int APP_TEXTSIZE_SMALL = 0;
    public static int APP_TEXTSIZE_NOMAL = 1;
    public static int APP_TEXTSIZE_BIG = 2;

    //group nullData notify
    public static  String APP_GROUP_NODATA_NOTIFY = "app_group_nodata_notify";
    //chat nullData notify
    public static  String APP_CHAT_NODATA_NOTIFY = "app_chat_nodata_notify";

    //手机输入框高度
    public static String SYSTEM_INPUTVIEW_HEIGHT = "system_inputview_height";

    /**
     * Scale per level, e.g. level APP_TEXTSIZE_BIG (2) pairs with 1.2f.
     */
    public static  float APP_TEXTSIZE_SMALL_SCAL = 0.8f;
    public static  float APP_TEXTSIZE_NOMAL_SCAL = 1.0f;
    public static  float APP_TEXTSIZE_BIG_SCAL = 1.2f;

    public static String APP_TEXTSIZE_SCAL = "app_textsize_scal";

    //检测new   取消当前版本需要更新
    public static String APP_VER_CANCEL_KEY = "app_ver_cancel_key";
    /**
     * Web counterpart of the app key above; the time keys below follow the same app/web pairing.
     */
    public static String WEB_VER_CANCEL_KEY = "web_ver_cancel_key";

    //取消当期版本需要更新时间
    public static String APP_VER_CANCEL_TIME_KEY = "app_ver_cancel_time_key";
    public static String WEB_VER_CANCEL_TIME_KEY = "web_ver_cancel_time_key";
}
