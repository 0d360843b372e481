/*
 * Device and screen helpers for the web page screen, all static. getPhoneImei falls back step by
 * step to a value that is always non-empty. The only shared state is the "device_info" preferences
 * file, which keeps the generated identifier. The other methods act directly on the given Activity
 * or, for the network type, on its page bridge.
 */
package com.alvotro.vcloud.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.data.NetworkType;

import java.util.UUID;

/**
 * 界面与设备相关的工具
 */
public class UiUtils {

    /**
     * Request code sent with the camera permission request, so the permission answer can be
     * matched to this request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 20001;

    /**
     * 设备标识：IMEI，取不到时用ANDROID_ID，再取不到时用本机生成并保存的UUID
     */
    public static String getPhoneImei(Context context) {
        String imei = null;
        // getDeviceId throws without the phone permission. Swallowing the exception lets the
        // ANDROID_ID fallback run.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            // 没有READ_PHONE_STATE权限
        }
        if (StringUtil.isNullOrEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Last fallback. The generated UUID is saved, so later calls return the same value until
        // the app's data is cleared.
        if (StringUtil.isNullOrEmpty(imei)) {
            SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            imei = sp.getString("device_iid", null);
            if (imei == null) {
                imei = UUID.randomUUID().toString();
                sp.edit().putString("device_iid", imei).apply();
            }
        }
        return imei;
    }

    /**
     * 有相机权限返回true；没有时申请权限并返回false
     */
    public static boolean cameraCheck(Activity act) {
        // Below API 23 permissions are granted at install, so the method returns true without
        // asking. Otherwise it returns false at once, and the user's answer arrives later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && act.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            act.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    /** 屏幕常亮开关 */
    public static void keepScreenOn(Context context, boolean on) {
        // Any other Context has no window, so the call does nothing.
        if (context instanceof Activity) {
            if (on) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /** 横竖屏切换 */
    public static void rotateScreen(Context context) {
        if (context instanceof Activity) {
            rotateScreen((Activity) context, context.getResources().getConfiguration().orientation);
        }
    }

    /**
     * 横竖屏切换
     * @param orientation 当前方向(Configuration.ORIENTATION_*)
     */
    public static void rotateScreen(Activity act, int orientation) {
        // Only landscape maps to portrait. Portrait and ORIENTATION_UNDEFINED both request
        // landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /** 把网络类型(wifi/gprs/none/other)回调给页面 */
    public static void GetNetworkType(WebContentActivity act, String callback, int index) {
        // The callback name and index go back unchanged so the page can match this answer to its
        // request. Nothing is sent while the bridge is not yet set.
        NetworkType type = new NetworkType();
        type.setType(NetWorkUtils.getNetworkState(act).getName());
        if (act.mNativeToJsMsg != null) {
            act.mNativeToJsMsg.GetNetworkType(callback, index, type);
        }
    }
}
