/*
 * Stand-in for com.umeng.socialize.sso.UMSsoHandler (umeng social SDK, not served): a platform's
 * single sign-on handler. The stand-in starts no authorization screen, so no result comes back.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequstCode() {
        return mRequestCode;
    }

    /** Registers this handler with the SDK. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * Ignores its arguments, where the SDK's handler finishes sign-in from this result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
