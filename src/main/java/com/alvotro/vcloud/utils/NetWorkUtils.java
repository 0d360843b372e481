/*
 * Connectivity checks over ConnectivityManager that return either booleans or a summary value.
 * Each call asks the system service afresh, so results reflect the state at call time.
 * getNetworkState wraps its lookups in a catch-all and falls back to NONE.
 */
package com.alvotro.vcloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvotro.entity.NetworkState;

public class NetWorkUtils {
    public static final boolean isNetWorkConnection(Context context) {
        final ConnectivityManager _manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo _info = _manager.getActiveNetworkInfo();

        // isAvailable does not require an established connection, so this can be true before the
        // link is up.
        return _info != null && _info.isAvailable();
    }

    public static final boolean isWifiConnection(Context context) {
        final ConnectivityManager _manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = _manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Counts a Wi-Fi link that is still connecting as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static final boolean isGPRSConnection(Context context) {
        final ConnectivityManager _manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data type; available here means the network could be used, not that it is
        // connected.
        final NetworkInfo _info = _manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return _info != null && _info.isAvailable();
    }

    public static final int getNetWorkConnectionType(Context context) {
        final ConnectivityManager _manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo _wifi_info = _manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo _mobile_info = _manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi is checked first, so with both links up the result is 1; mobile alone gives 0, and
        // neither gives -1.
        return _wifi_info != null && _wifi_info.isAvailable() && _wifi_info.isConnected() ? 1
                : _mobile_info != null && _mobile_info.isAvailable() && _mobile_info.isConnected() ? 0
                        : -1;
    }

    public static NetworkState getNetworkState(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            // Per-type checks run only when an active network is available; Wi-Fi wins over
            // mobile, and any other connected active type becomes OTHER.
            if (networkInfo != null && networkInfo.isAvailable()) {
                NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo != null) {
                    NetworkInfo.State s = wifiNetworkInfo.getState();
                    if (NetworkInfo.State.CONNECTED == s)
                        return NetworkState.WIFI;
                }

                NetworkInfo mobNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobNetworkInfo != null) {
                    NetworkInfo.State s = mobNetworkInfo.getState();
                    if (NetworkInfo.State.CONNECTED == s)
                        return NetworkState.GPRS;
                }

                if (networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return NetworkState.OTHER;
                }
            } else if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return NetworkState.OTHER;
            }
        } catch (Exception ex) {
            // Failures are swallowed and fall through to NONE, so callers see no network rather
            // than an exception.
            if (ex.getMessage() == null) {
                ex.printStackTrace();
            }
        }

        return NetworkState.NONE;
    }
}
