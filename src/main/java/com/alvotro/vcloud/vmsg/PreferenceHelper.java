/*
 * Thin wrapper around a given SharedPreferences for storing strings and ints under a key. Each put
 * commits its own edit with apply(), which writes to disk asynchronously.
 */
package com.alvotro.vcloud.vmsg;

import android.content.SharedPreferences;

/**
 * 推送服务保存状态用的SharedPreferences封装
 */
public class PreferenceHelper {

    private final SharedPreferences mPreferences;

    public PreferenceHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
