/*
 * Integer codes that tell apart the kinds of private message: user, system, activity and group.
 */
package com.alvotro.entity;

public class PrivateMessageTypeDefine {
    public static final int USER_PRIVATE_MSG = 1;
    public static final int SYS_PRIVATE_MSG = 2;
    public static final int ACT_PRIVATE_MSG = 3;//activity信息
    public static final int GROUP_PRIVATE_MSG = 4;
}
