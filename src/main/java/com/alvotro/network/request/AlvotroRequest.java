/*
 * Sends HTTP GET and POST requests through a VolleyRequest and turns each reply body into an
 * object of a caller-given class with GsonUtils. Requests that take an HttpCallback report the
 * outcome to it: onResponse with the parsed object, or onFailure with a RequestFailure. The
 * failure type is parse when parsing yields null, network when the response was not replied, and
 * exception when anything throws, either while sending or inside the reply handler. Endpoint
 * helpers such as login and reportResource fill a parameter map and pick a URL from the address
 * builders, which join a configured domain with a path.
 */
package com.alvotro.network.request;

import android.content.Context;

import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.entity.bean.H5Beans;
import com.alvotro.network.ApiBeans;
import com.alvotro.network.ApiStatus;
import com.alvotro.network.callbacks.HttpCallback;
import com.alvotro.network.callbacks.VolleyRequestCallback;
import com.alvotro.network.callbacks.VolleyResponse;
import com.alvotro.njs.top;
import com.alvotro.util.GsonUtils;
import com.alvotro.util.LogUtils;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.UploadUrlData;

import java.util.HashMap;
import java.util.Map;

public class AlvotroRequest {
    public static String TAG = "AlvotroRequest";
    public static int RequestSuccess = 100000;

    /**
     * Verbose GET variant: logs timestamps, the raw text and its encoding, then parses. The outer
     * try only covers sending the request; the reply is handled later in the anonymous callback,
     * which has its own try. If callback.onResponse itself throws, the inner catch then calls
     * onFailure with type exception, so one callback can see both calls. onFailure always receives
     * null as its second argument.
     */
    private static <T> void doRequest(VolleyRequest rq, final String url, HashMap<String, String> params, final HttpCallback callback, final Class<?> cls) {
        try {
            LogUtils.e(TAG, " doRequest start timefortest: " + System.currentTimeMillis());
            LogUtils.e(TAG, "start url: " + url);
            rq.get(url, params, "", new VolleyRequestCallback<VolleyResponse>() {
                @Override
                public void call(VolleyResponse data) {
                    VolleyResponse response = data;
                    try {
                        LogUtils.e(TAG, " url: " + url);
                        LogUtils.e(TAG, " doRequest timefortest: " + System.currentTimeMillis());
                        LogUtils.e(TAG, " VolleyResponse return: " + response.getText());
                        // A response that is not replied is never parsed; its text is only logged
                        // on the line above.
                        if (response.isReplied()) {
                            String abc = response.getText();
                            LogUtils.i(TAG, abc);
                            LogUtils.e("string code : ", AlvotroBiz.getEncoding(abc));
                            // GsonUtils returns a plain Object of class cls. The callback receives
                            // it unchecked, so cls must match the type the HttpCallback was
                            // declared with, or the caller fails when it uses the result.
                            Object result = GsonUtils.getFromStr(cls, abc);
                            LogUtils.e("===result===", String.valueOf(result));
                            // A null result, for example from an empty or non-JSON body, is
                            // reported as a parse failure rather than a network one.
                            if (result != null) {
                                callback.onResponse(result);
                            } else {
                                RequestFailure failure = new RequestFailure(RequestFailure.Type.parse);
                                callback.onFailure(failure, null);
                            }
                        } else {
                            RequestFailure failure = new RequestFailure(RequestFailure.Type.network);
                            callback.onFailure(failure, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtils.e(TAG, " ex " + System.currentTimeMillis());
                        RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
                        callback.onFailure(failure, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e(TAG, " ex  out" + System.currentTimeMillis());
            RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
            callback.onFailure(failure, null);
        }
    }

    /**
     * Same flow and failure mapping as the private doRequest, but it logs the parameters as well.
     * Exceptions are reported without printing a stack trace.
     */
    public static <T> void doRequestInGet(VolleyRequest rq, final String url, HashMap<String, String> params, final HttpCallback callback, final Class<?> cls) {
        try {
            LogUtils.d(TAG, " url: " + url);
            LogUtils.d(TAG, " params: " + params);
            rq.get(url, params, "", new VolleyRequestCallback<VolleyResponse>() {
                @Override
                public void call(VolleyResponse data) {
                    VolleyResponse response = data;
                    try {
                        LogUtils.i(TAG, " url: " + url);
                        LogUtils.i(TAG, " doRequest timefortest: " + System.currentTimeMillis());
                        if (response.isReplied()) {
                            String abc = response.getText();
                            LogUtils.e(TAG, abc);
                            LogUtils.d(TAG, "response: " + abc);
                            LogUtils.e("string code : ", AlvotroBiz.getEncoding(abc));
                            Object result = GsonUtils.getFromStr(cls, abc);
                            LogUtils.e("===result===", String.valueOf(result));
                            if (result != null) {
                                callback.onResponse(result);
                            } else {
                                RequestFailure failure = new RequestFailure(RequestFailure.Type.parse);
                                callback.onFailure(failure, null);
                            }
                        } else {
                            RequestFailure failure = new RequestFailure(RequestFailure.Type.network);
                            callback.onFailure(failure, null);
                        }
                    } catch (Exception ex) {
                        RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
                        callback.onFailure(failure, null);
                    }
                }
            });
        } catch (Exception ex) {
            RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
            callback.onFailure(failure, null);
        }
    }

    /**
     * Convenience overload that uses the VolleyRequest instance obtained from the application
     * context, so callers need no request object of their own.
     */
    public static <T> void doRequestInGet(String url, HashMap<String, String> params, HttpCallback callback, Class<?> cls) {
        VolleyRequest vr = VolleyRequest.getInstance(AlvotroApplication.getInstance().getApplicationContext());
        doRequestInGet(vr, url, params, callback, cls);
    }

    /**
     * POST counterpart of doRequestInGet, with the same parse, network and exception mapping. The
     * login helper uses it.
     */
    private static <T> void doRequestInPost(VolleyRequest rq, final String url, HashMap<String, String> params, final HttpCallback callback, final Class<?> cls) {
        try {
            rq.post(url, params, "", new VolleyRequestCallback<VolleyResponse>() {
                @Override
                public void call(VolleyResponse data) {
                    VolleyResponse response = data;
                    try {
                        LogUtils.i(TAG, "post url: " + url);
                        LogUtils.i(TAG, " doRequest timefortest: " + System.currentTimeMillis());
                        if (response.isReplied()) {
                            String abc = response.getText();
                            LogUtils.e(TAG, abc);
                            LogUtils.d(TAG, "response.getText(): " + abc);
                            Object result = GsonUtils.getFromStr(cls, abc);
                            if (result != null) {
                                callback.onResponse(result);
                            } else {
                                RequestFailure failure = new RequestFailure(RequestFailure.Type.parse);
                                callback.onFailure(failure, null);
                            }
                        } else {
                            RequestFailure failure = new RequestFailure(RequestFailure.Type.network);
                            callback.onFailure(failure, null);
                        }
                    } catch (Exception ex) {
                        RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
                        callback.onFailure(failure, null);
                    }
                }
            });
        } catch (Exception ex) {
            RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
            callback.onFailure(failure, null);
        }
    }

    /**
     * Fire-and-forget GET: the reply is ignored, and any exception while sending is swallowed, so
     * the caller gets no signal of success or failure.
     */
    private static void doRequest(VolleyRequest rq, final String url, HashMap<String, String> params) {
        try {
            rq.get(url, params, "", new VolleyRequestCallback<VolleyResponse>() {
                @Override
                public void call(VolleyResponse data) {
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Fire-and-forget POST on the instance obtained from the application context. Like the GET
     * variant above, both the reply and any exception are discarded.
     */
    public static void postRequest(String url, HashMap<String, String> params) {
        try {
            VolleyRequest vr = VolleyRequest.getInstance(AlvotroApplication.getInstance().getApplicationContext());
            vr.post(url, params, "", new VolleyRequestCallback<VolleyResponse>() {
                @Override
                public void call(VolleyResponse data) {
                }
            });
        } catch (Exception ex) {
        }

    }

    /**
     * Unlike the other handlers, this one parses the text before checking isReplied. If parsing a
     * non-replied response throws, the failure is reported as exception rather than network. A
     * parsed result is only delivered when the response was replied.
     */
    private static void simpleRequest(Context context, Map<String, String> param, final String url, final HttpCallback<ApiStatus> httpCallback) {
        VolleyRequest ver = VolleyRequest.getInstance(AlvotroApplication.getInstance().getApplicationContext());
        try {
            ver.get(url, param, "", new VolleyRequestCallback<VolleyResponse>() {
                @Override
                public void call(VolleyResponse volleyResponse) {
                    try {
                        LogUtils.e(TAG, "result: " + volleyResponse.getText());
                        // The cast is checked at run time against ApiStatus, the class passed to
                        // GsonUtils.
                        ApiStatus result = (ApiStatus) GsonUtils.getFromStr(ApiStatus.class, volleyResponse.getText());
                        LogUtils.e(TAG, "result: " + result);
                        if (volleyResponse.isReplied()) {
                            if (result != null) {
                                LogUtils.e(TAG, "result: httpCallback" + result);
                                httpCallback.onResponse(result);
                            } else {
                                RequestFailure failure = new RequestFailure(RequestFailure.Type.parse);
                                httpCallback.onFailure(failure, null);
                            }
                        } else {
                            RequestFailure failure = new RequestFailure(RequestFailure.Type.network);
                            httpCallback.onFailure(failure, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
                        httpCallback.onFailure(failure, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            RequestFailure failure = new RequestFailure(RequestFailure.Type.exception);
            httpCallback.onFailure(failure, null);
        }
    }

    /**
     * Sent as a POST to the server URL plus "login". The form fields are login_name, password and
     * iid, the last taken from top.imei.
     */
    public static void login(VolleyRequest rq, String loginname, String password, final HttpCallback<ApiBeans.ApiLogin> httpCallback) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("login_name", loginname);
        data.put("password", password);
        data.put("iid", top.imei);
        // getApiServerAddress returns an empty string if the configured server URL cannot be read;
        // the request is still issued with that value.
        doRequestInPost(rq, getApiServerAddress("login"), data, httpCallback, ApiBeans.ApiLogin.class);
    }

    /**
     * GET to the stream domain itself, since the path is empty, with no parameters. The reply is
     * parsed into UploadUrlData.
     */
    public static void getSteamUrl(VolleyRequest rq, final HttpCallback<UploadUrlData> callback) {
        HashMap<String, String> params = new HashMap<>();
        doRequest(rq, getStreamAddress(""), params, callback, UploadUrlData.class);
    }

    /**
     * Every key is sent even when it has no value. The ids become decimal strings by
     * concatenation, so rid 42 is sent as "42". The report goes to report_info.php on the PHP
     * domain.
     */
    public static void reportResource(VolleyRequest rq, long uid, long rid, final HttpCallback<H5Beans.ReportResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "3");
        params.put("reported_id", rid + "");
        params.put("uid", uid + "");
        params.put("question_type", "");
        params.put("content", "");
        params.put("phone", "");
        params.put("email", "");
        doRequest(rq, getPhpServerAddress(), params, callback, H5Beans.ReportResult.class);
    }

    /**
     * Sends the device model as the only parameter to app_config.php and parses the reply into
     * H5Beans.AecDelay.
     */
    public static void getAecDelayNum(VolleyRequest rq, String model, final HttpCallback<H5Beans.AecDelay> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("model", model);
        doRequest(rq, getPhpServerAddress("app_config.php"), params, callback, H5Beans.AecDelay.class);
    }

    /**
     * Fixed report endpoint. If reading the PHP domain throws, the buffer is still empty and an
     * empty string is returned.
     */
    public static String getPhpServerAddress() {

        StringBuffer sb = new StringBuffer();
        try {
            sb.append(ConfigurationFactory.getConfiguration().getPhpDomain());
            sb.append("report_info.php");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * The path is appended with no separator, so the configured domain must already end with one.
     * A domain ending in "/" plus "app_config.php" gives ".../app_config.php".
     */
    public static String getPhpServerAddress(String phpUrl) {

        StringBuffer sb = new StringBuffer();
        try {
            sb.append(ConfigurationFactory.getConfiguration().getPhpDomain());
            // If the configuration lookup throws, this line is skipped and the method returns an
            // empty string.
            sb.append(phpUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Joins the server URL from top.mAppConfig with the method name, such as "login". Any
     * exception, including a null config, leaves url as the empty string.
     */
    public static String getApiServerAddress(String method) {
        String url = "";
        try {
            StringBuffer sb = new StringBuffer(top.mAppConfig.getServerUrl());
            sb.append(method);
            url = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Same joining rule as getApiServerAddress, but the base comes from the stream domain in
     * ConfigurationFactory. On any exception the method returns "".
     */
    public static String getStreamAddress(String method) {
        String url = "";
        try {
            StringBuffer sb = new StringBuffer(ConfigurationFactory.getConfiguration().getStreamDomain());
            sb.append(method);
            url = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

}
