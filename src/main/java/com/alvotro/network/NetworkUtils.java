/*
 * Two static connectivity checks that pass the context to NetWorkUtils.isNetWorkConnection and
 * return its answer unchanged, so they always agree.
 */
package com.alvotro.network;

import android.content.Context;

import com.alvotro.vcloud.utils.NetWorkUtils;

/**
 * 网络是否可用
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return NetWorkUtils.isNetWorkConnection(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtils.isNetWorkConnection(context);
    }
}
