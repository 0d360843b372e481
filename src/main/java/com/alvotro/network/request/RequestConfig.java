/*
 * A lazily created singleton holds one mutable parameter map, and two static helpers sit beside
 * it: an empty header map and a connectivity check that toasts R.string.net_unuseable when
 * offline. getDefaultParams returns the same map object every time, so entries put into it stay
 * for every later caller.
 */
package com.alvotro.network.request;

import android.content.Context;

import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers and parameters added to every VolleyRequest, and the network check made before it.
 */
public class RequestConfig {
    private static RequestConfig instance;

    private Map<String, String> defaultParams = new HashMap<>();

    /**
     * Synchronized so that two threads arriving first at the same moment cannot create two
     * instances.
     */
    public static synchronized RequestConfig getInstance() {
        if (instance == null) {
            instance = new RequestConfig();
        }
        return instance;
    }

    /**
     * No headers beyond Volley's own.
     */
    public static Map<String, String> getHeaders() {
        // A new map on each call, so one caller adding headers never changes what another
        // receives.
        return new HashMap<>();
    }

    /**
     * False, after telling the user, when there is no network connection.
     */
    public static boolean isNetworkOkWithAlert(Context context) {
        if (NetWorkUtils.isNetWorkConnection(context)) {
            return true;
        }
        ToastUtil.ToastMessage(context, R.string.net_unuseable);
        return false;
    }

    /**
     * Parameters added to every GET and POST; none are set by default.
     */
    public Map<String, String> getDefaultParams() {
        return defaultParams;
    }
}
