/*
 * Plain mutable holder with public request fields and a private reply text, which is written
 * through setData and read through getText.
 */
package com.alvotro.network.callbacks;

import java.util.Map;

/**
 * What a VolleyRequest hands to its callback: the request (tag, url, data sent), whether the
 * server replied (status) and the reply text or the error message.
 */
public class VolleyResponse {
    public String tag;
    public String url;
    public Map<String, String> dataSent;
    /**
     * Starts as NetworkError, so isReplied stays false until a caller sets NetworkSuccess.
     */
    public int status = NetStatus.NetworkError;
    public String message;
    private String text;

    public void setData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * True when the server answered, whatever it answered.
     */
    public boolean isReplied() {
        return status == NetStatus.NetworkSuccess;
    }
}
