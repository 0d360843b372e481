/*
 * Stand-in for com.umeng.socialize.bean.SocializeConfig (umeng social SDK, not served): holds the
 * SSO handlers by the request code of their authorization screen.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        synchronized (mSsoHandlers) {
            mSsoHandlers.put(handler.getRequstCode(), handler);
        }
    }

    /** The handler registered for requestCode, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        synchronized (mSsoHandlers) {
            return mSsoHandlers.get(requestCode);
        }
    }

    /** The stand-in keeps no listeners, so there is nothing to clean. */
    public void cleanListeners() {
    }
}
