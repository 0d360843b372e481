/*
 * Integer codes for chat message types, shared as constants. Zero is reserved, as noted below. The
 * codes are not declared in numeric order: 13 to 15 come after 29, and 34 comes after 38. Some
 * values in between, such as 12 and 16, are not defined.
 */
package com.alvotro.entity;

public class MessageTypeDefine {
    /**
     * 禁止用0作为声明类型使用,一般0作为json字段默认值。
     */
    public static final int TEXT = 1;// 文本

    public static final int IMAGE = 2;// 图片
    public static final int AUDIO = 3;// 语音
    public static final int VIDEO = 4;// 视频
    /**
     * LIVE (5) and LIVE_MSG (11) are separate codes; a check for one does not match the other.
     */
    public static final int LIVE = 5;


    public static final int LINK = 6;// 链接
    public static final int QR_CODE = 7;// 二维码
    public static final int BUSINESS_CARD = 8;// 名片
    public static final int FILE = 9;// 文件
    public static final int RESOURCE_MSG = 10;// 多媒体资源的链接,图片,语音,视频,文件
    public static final int LIVE_MSG = 11;

    /**
     * 公共群组添加直播的类型：发起直播
     */
    public static final int LIVE_START = 17;
    /**
     * 公共群组添加直播的类型：停止直播
     */
    public static final int LIVE_STOP = 18;

    /**
     * 请求添加好友
     */
    public static final int ADD_FRIEND_REQ = 19;

    /**
     * 同意好友请求
     */
    public static final int ADD_FRIEND_RES = 20;

    public static final int DELETE_FRIEND = 21;

    /**
     * 公共群组添加直播的类型：取消直播
     */
    public static final int LIVE_CANCEL = 22;

    /**
     * 聚合消息
     */
    public static final int AGGREGATE_MSG = 23;

    /**
     * 携带投票的链接，发起投票
     */
    public static final int PUBLISH_VOTE = 24;

    /**
     * 携带投票的链接，征集投票
     */
    public static final int SOLICITING_VOTE = 25;

    public static final int LIVE_SCREENSHOT = 26;

    public static final int PRI_UNREAD_MSG = 27;
    public static final int UPDATE_GROUP_NAME = 28;


    public static final int UPDATE_GROUP_MEMBER_NICKNAME = 29;

    /**
     * Declared late, but numerically these fall between LIVE_MSG (11) and LIVE_START (17).
     */
    public static final int JOIN_GROUP = 13;
    public static final int LEAVE_GROUP = 14;
    /**
     * 群主删除群组
     */
    public static final int DELETE_GROUP = 15;

    public static final int PUBLIC_GROUP = 30;
    public static final int PRIVATE_GROUP = 31; //"设置私有群，发送此通知消息";
    public static final int DELETE_CHAT_MESSAGE = 32;//"给对方发送一条删除聊天消息的通知";
    public static final int UNDO_CHAT_MESSAGE = 33;
    public static final int RECEIVE_COMMENT = 35;
    public static final int SET_NO_SPEAKING = 36;//"设置群成员禁言，发送此消息";
    public static final int INVITE_JOIN_GROUP = 37;//"邀请加入群组的消息";
    public static final int IMAGE_PACKAGE = 38;//"图片包";
    /**
     * Declared last but numbered 34, between UNDO_CHAT_MESSAGE and RECEIVE_COMMENT.
     */
    public static final int CLEAR_GROUP_MESSAGES = 34;

    /**
     * Equals IMAGE_PACKAGE, the highest code above, so a new larger type needs this raised as
     * well.
     */
    public static final int MAX_MESSAGE_TYPE = 38;

}
