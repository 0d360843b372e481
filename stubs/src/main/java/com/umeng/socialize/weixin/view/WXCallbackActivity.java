/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (umeng social SDK, not served):
 * the screen WeChat returns to. No WeChat request is ever made here, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
