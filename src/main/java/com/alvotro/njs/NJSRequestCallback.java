/*
 * Base class for reply handlers; setRequest must run before getCtx or closeRequest has any effect.
 */
package com.alvotro.njs;

public abstract class NJSRequestCallback {
    private NJSRequest request;

    public void setRequest(NJSRequest request) {
        this.request = request;
    }

    protected void closeRequest() {
        if (request != null) {
            request.close();
        }
    }

    /**
     * Throws NullPointerException if setRequest was never called.
     */
    protected Object getCtx() {
        return request.getCtx();
    }
    public abstract void call(Object err, Message message);
}
