/*
 * Receives per-key progress percentages, a completion status code with its JSON response text, or
 * an exception.
 */
package com.alvotro.vcloud.utils;

public interface UploaderCallBack {
    void onProgress(String key, int percent);
    void onCompleted(String key, int respStatusCode, String respJsonStr);
    void onError(String key, Exception e);
}
