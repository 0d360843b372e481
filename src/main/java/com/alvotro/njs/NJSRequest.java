/*
 * Wraps one send on an NJSSession: it takes the session's ctx when created, builds a Message with
 * that ctx, passes each reply to its NJSRequestCallback, and closes by ctx.
 */
package com.alvotro.njs;

import com.alibaba.fastjson.JSONObject;

public class NJSRequest {
    Object ctx;
    NJSRequestCallback callBack;
    NJSSession njsSession;

    /**
     * Links back both ways, so the callback can later close this request.
     */
    public void setCallBack(NJSRequestCallback callBack) {
        this.callBack = callBack;
        callBack.setRequest(this);
    }

    public NJSRequest(NJSSession session) {
        this.ctx = session.getCtx();
        njsSession = session;
    }

    public NJSRequest(NJSRequestCallback callback, NJSSession session) {
        this.ctx = session.getCtx();
        this.callBack = callback;
        njsSession = session;
        callback.setRequest(this);
    }

    /**
     * Returns the ctx that identifies the request, or null when no session is attached and nothing
     * is sent.
     */
    public Object send(String mn, JSONObject body) {
        if (njsSession != null) {
            Message m = new Message();
            m.setCtx(ctx);
            m.setMn(mn);
            m.setBody(body);
            this.njsSession.send(m);
            return this.ctx;
        }
        return null;
    }

    public void close() {
        this.njsSession.CloseRequest(this.ctx);
    }

    /**
     * Always passes a null err; any failure must be read from the Message code.
     */
    public void onMessage(Message message) {
        if (this.callBack != null) {
            this.callBack.call(null, message);
        }
    }

    public Object getCtx() {
        return this.ctx;
    }
}
