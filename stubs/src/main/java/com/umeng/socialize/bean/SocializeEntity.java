/*
 * Stand-in for com.umeng.socialize.bean.SocializeEntity (umeng social SDK, not served): the share
 * entity passed to SnsPostListener.onComplete.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
