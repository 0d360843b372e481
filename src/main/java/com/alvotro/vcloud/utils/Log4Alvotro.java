/*
 * Thin wrapper over Android info logging with a compile-time switch; the Object overload tags each
 * line with the caller's class name.
 */
package com.alvotro.vcloud.utils;

import android.util.Log;

public class Log4Alvotro {
  private static final boolean D = true;

  public static void Log(Object o, String st) {
    if (D) {
      Log.i(o.getClass().getName(), st);
    }
  }

  public static void Log(String tag, String st) {
    if (D) {
      Log.i(tag, st);
    }
  }

  public static boolean IsDebug() {
    return D;
  }
}
