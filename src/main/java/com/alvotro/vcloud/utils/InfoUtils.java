/*
 * Static helpers that gather device and app details for reporting: app version name, mobile
 * network type, first non-loopback IP address and screen size. The version is cached in a static
 * field after the first successful lookup; the other values are read fresh on every call.
 */
package com.alvotro.vcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanteMex.lib.StaticWrapper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class InfoUtils {


  private static String appVersion = null;
  private static short appVerNum = 0;

  public static String version() {
    // A failed lookup leaves the cache null, so the next call tries again.
    if (appVersion == null) {
      PackageManager manager = StaticWrapper.APP_CONTEXT.getPackageManager();
      PackageInfo info;
      try {
        info = manager.getPackageInfo(StaticWrapper.APP_CONTEXT.getPackageName(), 0);
        appVersion = info.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    return appVersion;
  }

  public static String checkSimInfo() {
    String _net_type = null;
    TelephonyManager telephonyManager = null;
    try {
      telephonyManager =
              (TelephonyManager) StaticWrapper.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
    } catch (Exception e) {
      return null;
    }
    try {
      String iMSI;

      // Only four radio types get names; every other type, including newer ones, maps to
      // "unknown".
      switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
          iMSI = "gprs";
          break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
          iMSI = "edge";
          break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
          iMSI = "umts";
          break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
          iMSI = "cdma";
          break;
        default:
          iMSI = "unknown";
          break;
      }
      _net_type = iMSI;
    } catch (Exception e) {
    }

    // Null comes back only when the telephony lookup or getNetworkType threw; otherwise one of the
    // five names is returned.
    return StringUtil.isNullOrEmpty(_net_type) ? null : _net_type;
  }

  public static String getLocalIpAddress(){
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          // Returns the first non-loopback address in enumeration order, which may be an IPv6 or
          // link-local address; null if there is none or enumeration fails.
          if (!inetAddress.isLoopbackAddress()) {
            return inetAddress.getHostAddress().toString();
          }
        }
      }
    } catch (SocketException ex){
      Log.e("getLocalIpAddress", ex.toString());
    }
    return null;
  }

  public static String getResolution(Activity act) {
    DisplayMetrics dm = new DisplayMetrics();
    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;
    // Width then height in pixels of the default display, e.g. 1080 by 1920 gives "1080x1920".
    return String.valueOf(screenWidth + "x" + screenHeight);
  }
}
