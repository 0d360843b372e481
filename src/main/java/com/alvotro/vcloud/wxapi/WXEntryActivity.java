/*
 * An empty subclass; all its behavior comes from WXCallbackActivity.
 */
package com.alvotro.vcloud.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
