/*
 * Stand-in for com.umeng.socialize.bean.StatusCode (umeng social SDK, not served): the status codes
 * that the listeners receive.
 */
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    /** Nothing was shared or signed in (what the stand-in SDK always answers). */
    public static final int ST_CODE_ERROR_CANCEL = 40000;
}
