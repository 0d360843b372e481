/*
 * Stand-in for com.umeng.socialize.sso.UMQQSsoHandler (umeng social SDK, not served).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5658);
    }
}
