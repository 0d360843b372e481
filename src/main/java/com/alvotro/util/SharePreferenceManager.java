/*
 * Wraps the app's single private preferences file with typed setters and getters. Each setter
 * writes through apply, and each getter supplies its own default, which differs between methods.
 * An instance holds only the SharedPreferences it reads from.
 */
package com.alvotro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储
 */
public class SharePreferenceManager {

    private static final String PREFERENCE_NAME = "alvotro_preference";
    private final SharedPreferences mPreferences;

    private SharePreferenceManager(Context context) {
        // The application context is used, so the wrapper never holds an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** 每次按传入的context取应用的SharedPreferences(系统会缓存同名实例) */
    public static SharePreferenceManager getInstance(Context context) {
        // Returns a new wrapper on every call; all of them read and write the same file.
        return new SharePreferenceManager(context);
    }

    public void setValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void clearValue(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /** 没有保存过返回"" */
    public String getStringValue(String key) {
        return mPreferences.getString(key, "");
    }

    /** 没有保存过返回0 */
    public int getIntValue(String key) {
        return mPreferences.getInt(key, 0);
    }

    /** aec延时，没有缓存过返回-1 */
    public int getIntValueForAec(String key) {
        // -1 lets callers tell a never-stored value apart from a stored delay of 0.
        return mPreferences.getInt(key, -1);
    }

    /** 一次性标记(如need_guide、首次提示)，没有保存过返回true */
    public boolean getBooeanValue(String key) {
        // Defaults to true, so an unset key means the flag is still pending; store false to mark
        // it done.
        return mPreferences.getBoolean(key, true);
    }

    public boolean getBooeanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public float getFloatValue(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }
}
