/*
 * Public-field record with no behaviour; callers fill and read its fields directly.
 */
package com.alvotro.entity;

/**
 * 结束直播造成的停止直播URL
 */
public class StopLiveInfo {
    public String url;
    public long duration;
    public long userId;
    public int liveId;
    public long liveSize;
}
