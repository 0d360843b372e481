/*
 * Wraps one Volley RequestQueue in a process-wide singleton and adapts Volley's string listeners
 * to the app's callback types. The public get and post methods first check connectivity through
 * RequestConfig; if that check fails, they report a NetworkError VolleyResponse synchronously
 * without touching the queue. Otherwise they merge RequestConfig's default parameters into the
 * caller's map. GET parameters are then encoded into the query string, POST parameters are handed
 * over as the form body, and a StringRequest carrying RequestConfig's headers and a fixed retry
 * policy is queued. Every outcome reaches the caller as a VolleyResponse carrying the caller's tag
 * and a status.
 */
package com.alvotro.network.request;

import android.content.Context;

import com.alvotro.network.callbacks.LrCallback;
import com.alvotro.network.callbacks.NetStatus;
import com.alvotro.network.callbacks.VolleyRequestCallback;
import com.alvotro.network.callbacks.VolleyResponse;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvotro.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequest {
    /**
     * Created lazily by getInstance and then kept, together with the Context it was built with,
     * for as long as the class stays loaded.
     */
    private static VolleyRequest self;

    public static int RequestSuccess = 100000;

    private String TAG = "VolleyRequest";

    /**
     * Single queue shared by every request this instance issues.
     */
    private RequestQueue mQueue;

    private Context mContext;

    private VolleyRequest(Context context) {
        mContext = context;
        mQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Returns null whenever context is null, even if the singleton already exists. With a non-null
     * context, the first caller's context builds the instance and later contexts are ignored.
     */
    public static VolleyRequest getInstance(Context context) {
        VolleyRequest request = null;
        if (context != null) {
            if (self == null) {
                synchronized (VolleyRequest.class) {
                    self = new VolleyRequest(context);
                }
            }
            request = self;
        }
        return request;
    }

    private void log(String TAG, String url) {

    }

    /**
     * LrCallback variant. Success carries the body with NetworkSuccess, and an error carries
     * NetworkError with the VolleyError message; both go through onFinish. A null callback makes
     * the request fire-and-forget.
     */
    private void _get(final String url, final String tag, final LrCallback callback) {
        log(TAG, url);
        Response.Listener<String> resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    VolleyResponse res = new VolleyResponse();
                    res.tag = tag;
                    res.status = NetStatus.NetworkSuccess;
                    res.setData(response);
                    callback.onFinish(res);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    VolleyResponse res = new VolleyResponse();
                    res.tag = tag;
                    res.url = url;
                    res.status = NetStatus.NetworkError;
                    res.message = error.getMessage();
                    callback.onFinish(res);
                }
            }
        };
        // method 0 is GET
        StringRequest request = new StringRequest(0, url, resListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestConfig.getHeaders();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        mQueue.add(request);
    }

    /**
     * Same as the LrCallback variant, but it delivers through call() and also records the URL on
     * success. The url here already includes the query string built by get.
     */
    private void _get(final String url, final String tag, final VolleyRequestCallback<VolleyResponse> callback) {
        log(TAG, url);
        log(TAG, "geturl: " + url);
        Response.Listener<String> resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String text) {
                LogUtils.i(TAG, url + ":" + text);
                if (callback != null) {
                    VolleyResponse res = new VolleyResponse();
                    res.tag = tag;
                    res.url = url;
                    res.status = NetStatus.NetworkSuccess;
                    res.setData(text);
                    callback.call(res);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null) {
                    VolleyResponse res = new VolleyResponse();
                    res.tag = tag;
                    res.url = url;
                    res.status = NetStatus.NetworkError;
                    res.message = error.getMessage();
                    callback.call(res);
                }
            }
        };
        StringRequest request = new StringRequest(0, url, resListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestConfig.getHeaders();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        mQueue.add(request);
    }

    /**
     * data is both the form body returned from getParams and echoed back as dataSent, so the
     * callback can tell which payload produced the reply.
     */
    private void _post(final String url, final String tag, final Map<String, String> data, final VolleyRequestCallback callback) {
        Response.Listener<String> resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String text) {
                LogUtils.i(TAG, url + ":" + text);
                if (callback != null) {
                    VolleyResponse res = new VolleyResponse();
                    res.tag = tag;
                    res.url = url;
                    res.dataSent = data;
                    res.status = NetStatus.NetworkSuccess;
                    res.setData(text);
                    callback.call(res);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    VolleyResponse res = new VolleyResponse();
                    res.tag = tag;
                    res.url = url;
                    res.dataSent = data;
                    res.status = NetStatus.NetworkError;
                    res.message = error.getMessage();
                    callback.call(res);
                }
            }
        };
        // method 1 is POST
        StringRequest request = new StringRequest(1, url, resListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestConfig.getHeaders();
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        mQueue.add(request);
    }

    /**
     * Reports a failed connectivity check without queueing anything. message is left unset, unlike
     * on Volley error responses.
     */
    private void callNetworkError(String tag, String url, Map<String, String> data, LrCallback callback) {
        VolleyResponse res = new VolleyResponse();
        res.tag = tag;
        res.url = url;
        res.dataSent = data;
        res.status = NetStatus.NetworkError;
        if (callback != null) {
            callback.onFinish(res);
        }
    }


    private void callNetworkError(String tag, String url, Map<String, String> data, VolleyRequestCallback<VolleyResponse> callback) {
        VolleyResponse res = new VolleyResponse();
        res.tag = tag;
        res.url = url;
        res.dataSent = data;
        res.status = NetStatus.NetworkError;
        if (callback != null) {
            callback.call(res);
        }
    }

    /**
     * Modifies the caller's map, since putAll adds the defaults and overwrites keys of the same
     * name. For example, data {uid=1} with defaults {v=2} gives url + "?" + the query string built
     * from both entries. With no data and no defaults, the URL is sent unchanged.
     */
    public void get(String url, Map<String, String> data, String tag, LrCallback callback) {
        if (!RequestConfig.isNetworkOkWithAlert(mContext)) {
            callNetworkError(tag, url, data, callback);
        } else {
            Map<String, String> defParams = RequestConfig.getInstance().getDefaultParams();
            if (defParams != null && defParams.size() > 0) {
                if (data == null) {
                    data = new HashMap<String, String>();
                }
                data.putAll(defParams);
            }
            if (data != null && data.size() > 0) {
                url = url + "?" + RequestUtils.map2QueryString(data);
            }
            _get(url, tag, callback);
        }
    }

    /**
     * Same as the LrCallback overload apart from the callback type; AlvotroRequest sends its GETs
     * through this one.
     */
    public void get(String url, Map<String, String> data, String tag, VolleyRequestCallback<VolleyResponse> callback) {
        if (!RequestConfig.isNetworkOkWithAlert(mContext)) {
            callNetworkError(tag, url, data, callback);
        } else {
            Map<String, String> defParams = RequestConfig.getInstance().getDefaultParams();
            if (defParams != null && defParams.size() > 0) {
                if (data == null) {
                    data = new HashMap<String, String>();
                }
                data.putAll(defParams);
            }
            if (data != null && data.size() > 0) {
                url = url + "?" + RequestUtils.map2QueryString(data);
            }
            _get(url, tag, callback);
        }
    }

    /**
     * Sends url exactly as given: neither default params nor data are appended. data is used only
     * for the dataSent field of a connectivity failure.
     */
    public void getExtra(String url, Map<String, String> data, String tag, VolleyRequestCallback<VolleyResponse> callback) {
        if (!RequestConfig.isNetworkOkWithAlert(mContext)) {
            callNetworkError(tag, url, data, callback);
        } else {
            _get(url, tag, callback);
        }
    }

    /**
     * Merges defaults as get does but leaves the URL untouched. If data is null and there are no
     * defaults, getParams returns null and Volley sends no body.
     */
    public void post(String url, Map<String, String> data, String tag, VolleyRequestCallback callback) {
        if (!RequestConfig.isNetworkOkWithAlert(mContext)) {
            callNetworkError(tag, url, data, callback);
        } else {
            Map<String, String> defParams = RequestConfig.getInstance().getDefaultParams();
            if (defParams != null && defParams.size() > 0) {
                if (data == null) {
                    data = new HashMap<String, String>();
                }
                data.putAll(defParams);
            }
            _post(url, tag, data, callback);
        }
    }

    /**
     * Builds a new policy for each request. 10 * 1000 gives a 10-second timeout, and retry()
     * always rethrows, so Volley abandons the request after its first timeout or error.
     * getCurrentRetryCount reports a constant 1.
     */
    public RetryPolicy getRetryPolicy() {
        return new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 1;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                error.printStackTrace();
                throw error;
            }
        };
    }
}
