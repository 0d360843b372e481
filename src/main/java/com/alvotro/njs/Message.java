/*
 * Holds one server message, incoming or outgoing: mn names the operation, code gives the result
 * status, body and info carry JSON data, and ctx links a reply to the NJSRequest that sent the
 * message.
 */
package com.alvotro.njs;

import com.alibaba.fastjson.JSONObject;

public class Message {
    /**
     * 200 is the success code that NJSWrapper.sendChat tests; the 80x values are other result
     * codes.
     */
    public static final int SUCCESS_CODE = 200;
    public static final int UNSUCCESS_800 = 800;
    public static final int UNSUCCESS_801 = 801;
    public static final int UNSUCCESS_802 = 802;
    public static final int UNSUCCESS_803 = 803;
    public static final int UNSUCCESS_805 = 805;
    /**
     * Request context copied from NJSRequest.ctx; NJSSession.CloseRequest receives this same
     * value.
     */
    private Object ctx;
    private String mn;
    private int code;
    private JSONObject body;
    private JSONObject info;
    /**
     * Optional text the server adds to a reply, e.g. "软件版本不兼容" on a send it refuses.
     */
    private String desc;

    public JSONObject getInfo() {
        return info;
    }

    public void setInfo(JSONObject info) {
        this.info = info;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getCtx() {
        return ctx;
    }

    public void setCtx(Object ctx) {
        this.ctx = ctx;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Never returns null; when no body is set, each call returns a new empty JSONObject, so writes
     * to that object are not kept.
     */
    public JSONObject getBody() {
        return this.body == null ? new JSONObject() : this.body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }
}
