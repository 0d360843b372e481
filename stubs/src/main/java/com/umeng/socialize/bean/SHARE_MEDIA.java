/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (umeng social SDK, not served): the platforms
 * the app shares to and signs in with; toString gives the SDK's lower-case platform names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("sina"),
    WEIXIN("weixin"),
    WEIXIN_CIRCLE("weixin_circle"),
    QQ("qq"),
    QZONE("qzone");

    private final String mName;

    SHARE_MEDIA(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
