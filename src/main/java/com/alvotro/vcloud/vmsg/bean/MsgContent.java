/*
 * Plain bean holding the user id, access token and device identifier. It only carries values and
 * does no checking of its own.
 */
package com.alvotro.vcloud.vmsg.bean;

/**
 * Identity sent with register, restore and unregister.
 */
public class MsgContent {
    private long uid;
    private String accessToken;
    private String iid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }
}
