/*
 * Stand-in for com.umeng.analytics.MobclickAgent (umeng analytics, not served). No analytics are
 * collected: the calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
