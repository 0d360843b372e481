/*
 * Integer codes 1 to 4 for a live's state, the same values that LiveStatus carries.
 */
package com.alvotro.entity;

/**
 * Description 直播的状态标签
 */

public class LiveResourceTag {
    public static final int LIVE_PUBLISH = 1;
    public static final int LIVE_START = 2;
    public static final int LIVE_STOP = 3;
    public static final int LIVE_CANCEL = 4;
}
