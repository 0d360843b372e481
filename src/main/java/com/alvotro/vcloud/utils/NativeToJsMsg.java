/*
 * Delivers native results and events to a page in a WebView by building "javascript:" URLs that
 * call named page functions. Payloads are usually Gson-serialized, then escaped so they fit inside
 * a double-quoted JavaScript string. Request-style calls pass back the page's callback name and an
 * index so the page can pair replies with requests. A shared instance is tied to the WebView of
 * the activity's page fragment, and every URL is posted onto that view's thread before loading.
 */
package com.alvotro.vcloud.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.alvotro.util.ShareData;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;
import com.alvotro.vcloud.ui.data.CommonJsonData;
import com.alvotro.vcloud.ui.data.DeviceData;
import com.alvotro.vcloud.ui.data.LiveUploadData;
import com.alvotro.vcloud.ui.data.LocationData;
import com.alvotro.vcloud.ui.data.LocationDataEx;
import com.alvotro.vcloud.ui.data.NetworkType;
import com.alvotro.vcloud.ui.data.RepostMsgData;
import com.alvotro.vcloud.ui.data.AlvotroInfo;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.vcloud.update.CheckUpdateData;

import java.util.UUID;

public class NativeToJsMsg {
    final String TAG = NativeToJsMsg.class.getSimpleName();

    static NativeToJsMsg mSelf;

    /**
     * Resolved once in the constructor, so the activity's fragment must already exist and hold its
     * WebView when an instance is made.
     */
    CloudWebViewFragment mWebFragment;
    WebBaseActivity mAct;
    WebView mWebView;
    private Gson mGson = new Gson();

    public NativeToJsMsg(WebBaseActivity act) {
        mAct = act;
        mWebFragment = mAct.getmWebFragment();
        mWebView = mWebFragment.getWebview();
    }

    public static NativeToJsMsg getInstance(WebBaseActivity act) {
        // each WebView gets its own: the shell's page fragment replaces the base class's, and a new shell has a new one
        if (mSelf == null || mSelf.mWebView != act.getmWebFragment().getWebview()) {
            mSelf = new NativeToJsMsg(act);
        }
        return mSelf;
    }

    private void sendMsgtoWebview(final String data) {
        MLog.d(TAG, "data = " + data);
        if (mWebView != null) {
            // post runs loadUrl on the view's message thread, so these methods can be called from
            // background threads; with a null view the message is dropped without notice.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(data);
                }
            });
        }
    }

    /**
     * Same posting as sendMsgtoWebview, but to a caller-chosen view, for replies that belong to a
     * page other than the shared one.
     */
    private void sendMsgtoWebviewEx(final String data, final WebView wv) {
        if (wv != null) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    wv.loadUrl(data);
                }
            });
        }
    }

    public void sendRepostMessage(final String groups, final ShareData sd) {
        RepostMsgData dd = new RepostMsgData();
        dd.groupList = groups;
        dd.rid = sd.rid;
        // Backslashes are doubled before quotes are escaped; reversing the order would double the
        // backslashes just added for quotes. For {"a":"b"} the argument becomes {\"a\":\"b\"},
        // which the page receives back as the original JSON text.
        String jsonString = mGson.toJson(dd).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:RepostMessage(\"" + jsonString + "\")";
        sendMsgtoWebview(_url);
    }

    public void NotifyOpenPlayerFinish() {
        String _url = "javascript:OpenPlayerFinish()";
        sendMsgtoWebview(_url);
    }

    public void NetworkConnect(boolean isWifi) {
        String _url = "javascript:NetworkConnect(" + isWifi + ")";
        sendMsgtoWebview(_url);
    }

    public void NetworkDisconnect() {
        String _url = "javascript:NetworkDisconnect()";
        sendMsgtoWebview(_url);
    }

    public void handleQRResult(final String data, final String QRCallback, final int QRIndex) {
        if (data != null) {
            CommonJsonData cd = new CommonJsonData();
            cd.setData(data);
            String jsonString = mGson.toJson(cd).replace("\\", "\\\\").replace("\"", "\\\"");
            // The index is sent as a quoted string, so the page gets "3" rather than 3.
            String _url = "javascript:" + QRCallback + "(\"" + jsonString + "\",\"" + QRIndex + "\")";
            sendMsgtoWebview(_url);
        }
    }

    public void getInfo(final String callback, final int index, double longitude,
                        double latitude) {
        AlvotroInfo vi = new AlvotroInfo();
        // A new random id is generated on every call, so the value differs between replies.
        vi.devid = UUID.randomUUID().toString();
        TelephonyManager tm = (TelephonyManager) mAct.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without phone-state permission a SecurityException leaves imei unset, and Gson by
            // default leaves null fields out of the JSON.
            vi.imei = tm.getDeviceId();
        } catch (SecurityException e) {

        }
        vi.ip = InfoUtils.getLocalIpAddress();
        vi.netStandard = InfoUtils.checkSimInfo();
        vi.platformType = "android " + Build.VERSION.RELEASE;
        vi.phoneModel = Build.MODEL;
        vi.resolution = InfoUtils.getResolution(mAct);
        vi.longitude = String.valueOf(longitude);
        vi.latitude = String.valueOf(latitude);
        vi.version = InfoUtils.version();
        // channel is always null and so, with default Gson settings, absent from the payload.
        vi.channel = null;
        String jsonString = mGson.toJson(vi).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:" + callback + "(\"" + jsonString + "\",\"" + index + "\")";
        sendMsgtoWebview(_url);
    }

    public void getPhoneImei(final String callback, final int index) {
        String Imei = null;
        try {
            // Any failure leaves Imei null, and the page still gets a reply, just without the id
            // value.
            Imei = UiUtils.getPhoneImei(mAct);
        } catch (Exception e) {

        }
        DeviceData dd = new DeviceData();
        dd.setDeviceIID(Imei);
        String jsonString = mGson.toJson(dd).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:" + callback + "(\"" + jsonString + "\",\"" + index + "\")";
        sendMsgtoWebview(_url);
    }

    public void GetNetworkType(final String callback, final int index,
                               NetworkType typeData) {
        String jsonString = mGson.toJson(typeData).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:" + callback + "(\"" + jsonString + "\",\"" + index + "\")";
        sendMsgtoWebview(_url);
    }

    /**
     * Progress, completion and failure all call the same page function; the page tells them apart
     * only by what the data object carries.
     */
    public void sendRefreshProgress(LiveUploadData data) {
        String jsonString = mGson.toJson(data).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:UploadingUpdateCallback(\"" + jsonString + "\")";
        sendMsgtoWebview(_url);
    }

    public void sendTaskFinished(LiveUploadData data) {
        String jsonString = mGson.toJson(data).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:UploadingUpdateCallback(\"" + jsonString + "\")";
        sendMsgtoWebview(_url);
    }

    public void sendTaskFailed(LiveUploadData data) {
        String jsonString = mGson.toJson(data).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:UploadingUpdateCallback(\"" + jsonString + "\")";
        sendMsgtoWebview(_url);
    }

    public void GetLocation(final String callback, final int index, GetGpsData gpsData) {
        LocationDataEx dd = new LocationDataEx();
        dd.location = new LocationData();
        // Values come straight from the GetGpsData fields, so both read 0 until that object has
        // obtained a fix.
        dd.location.latitude = gpsData.latitude;
        dd.location.longitude = gpsData.longitude;
        String jsonString = mGson.toJson(dd).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:" + callback + "(\"" + jsonString + "\",\"" + index + "\")";
        sendMsgtoWebview(_url);
    }

    public void getGroupData(final String callback, final int index, final String groupData, final WebView wv) {
        if (groupData != null) {
            // groupData is taken as ready-made JSON text and only escaped, not re-serialized, then
            // delivered to the given view instead of the shared one; a null string sends nothing.
            String jsonString = groupData.replace("\\", "\\\\").replace("\"", "\\\"");
            String _url = "javascript:" + callback + "(\"" + jsonString + "\",\"" + index + "\")";
            sendMsgtoWebviewEx(_url, wv);
        }
    }

    public void sendShareLink(String gs, String pu) {
        // The page function receives pu first and gs second, the reverse of this method's
        // parameter order.
        String _url = "javascript:ShareToAlvotro(\"" + escapeJs(pu) + "\",\"" + escapeJs(gs) + "\")";
        sendMsgtoWebview(_url);
    }

    public void callAlertDialog(String title, String msg, String leftBtnTxt) {
        String _url = "javascript:showPromptWindow(\"" + escapeJs(title) + "\",\"" + escapeJs(msg) + "\",\"" + escapeJs(leftBtnTxt) + "\")";
        sendMsgtoWebview(_url);
    }

    public void checkUpdateJs(CheckUpdateData cd) {
        String jsonString = mGson.toJson(cd).replace("\\", "\\\\").replace("\"", "\\\"");
        String _url = "javascript:checkUpdate(\"" + jsonString + "\")";
        sendMsgtoWebview(_url);
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null value comes back null, and string concatenation then puts the text null inside
        // the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
