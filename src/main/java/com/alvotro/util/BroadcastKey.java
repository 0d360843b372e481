/*
 * Gathers the action strings of the app's own broadcasts and registers receivers for them,
 * choosing by SDK level between the not-exported receiver flag and a permission the sender must
 * hold.
 */
package com.alvotro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class BroadcastKey {
    /**
     * These values are the intent actions receivers filter on, so changing one breaks any sender
     * or filter still using the old string.
     */
    public static final String NETWORK_DISCONNECT="alvotro_network_disconnect";//网络断开广播
    public static final String NETWORK_CONNECT_ERROR="alvotro_network_connect_error";//网络错误广播
    public static final String NETWORK_LOGIN="alvotro_network_login";//网络登陆广播
    public static final String NETWORK_SYSN_FINISH="alvotro_network_sync_finish";//同步完成广播
    public static final String NETWORK_CONNECTING="alvotro_network_connecting";//网络正在登陆广播
    public static final String HAS_NO_CONNECTION_TASK="has_invition_no_connection_task";
    public static final String MAIN_REMIND_STATE="main_remind_state";
    public static final String LIVE_FINISH_BY_OUTSIDE="live_finish_by_outside";
    public static final String APP_TEXTSIZE_CHANGE="app_textsize_change";
    public static final String LIVE_STOP_DEAL_FINISH="live_stop_deal_finish";
    public static final String MAIN_NEW_MESSAGE_STATE="main_new_message_state";
    public static final String ADD_NEW_PUBLIC_GROUP="add_new_public_group";
    public static final String LOGIN_FROM_WEBVIEW="login_from_webview";
    public static final String LOGOUT_FROM_WEBVIEW="logout_from_webView";
    public static final String LIVE_FINISH_NORMAL="live_finish_normal";
    public static final String REFRESH_MAIN_DISCOVER_VIEW="refresh_main_discover_view";
    /** Held by the app alone (signature); before Android 13 its receivers ask senders for it. */
    public static final String PERMISSION="com.alvotro.vcloud.permission.BROADCAST";

    /** Registers a receiver for these broadcasts so that other apps cannot send them to it. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // API level 33 is Android 13, the first level where RECEIVER_NOT_EXPORTED applies, so
        // older devices take the permission path.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A null scheduler runs onReceive on the main thread.
            context.registerReceiver(receiver, filter, PERMISSION, null);
        }
    }
}
