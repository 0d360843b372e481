/*
 * Method-name strings that go into Message.mn and pick the server operation; NJSRequest.send and
 * NJSWrapper.emitToNode take one as their mn argument. The constants are grouped by area: login,
 * friends and invite codes, resources and tags, groups and chat, plus one config entry. Most
 * values are snake_case, but a few are CamelCase, and a few values differ from their constant
 * names, so compare by value when matching a reply's mn.
 */
package com.alvotro.njs;

public class Mn {
    //=====================================User=====================================
    public static final String LOGIN = "login";//登录
    public static final String LOGOUT = "logout";//登出
    public static final String SET_LOGIN_TIME = "set_login_time";//设置登录时间

    /**
     * Friend, unread-message, user-data and invite-code operations; USE_INVITE_CODE_INFO sends the
     * value "use_invite_code".
     */
    public static final String GET_FRIENDS = "get_friends"; // 获取好友列表
    public static final String DELETE_FRIEND= "delete_friend"; // 删除好友
    public static final String GET_UNREAD_MESSAGES = "get_unread_messages"; //获取未读消息
    public static final String MODIFY_DATA = "modify_data"; //修改用户信息
    public static final String CREATE_INVITE_CODE = "create_invite_code"; //创建邀请码
    public static final String USE_INVITE_CODE_INFO = "use_invite_code"; //使用邀请码
    public static final String UPDATE_INVITE_CODE_INFO = "update_invite_code_info"; //更新邀请码
    public static final String GET_INVITE_CODE_INFO = "get_invite_code_info";   //获取邀请码信息

    public static final String GET_USER_INFO = "get_user_info"; //获取用户信息

    public static final String GET_REMARKS = "get_remarks";     //获取备注

    /**
     * Resource operations; the value of NEXT_PAGE_TAGS is "get_tag_recommendation".
     */
    public static final String GET_RESOURCE_INFO = "get_resource_info"; //获取资源整体信息
    public static final String CREATE_RESOURCE = "create_resource"; //创建资源
    public static final String GET_RESOURCE = "get_resource"; //获取资源
    public static final String UPDATE_RESOURCE = "update_resource";//修改資源

    public static final String NEXT_PAGE_TAGS = "get_tag_recommendation"; //下一页标签

    public static final String ADD_TAG = "add_tag"; //添加标签

    public static final String DETELE_RESOURCE_THUMB = "delete_resource_thumb"; //删除资源点赞/点踩

    /**
     * Group, chat and resource-notification operations; most are snake_case, but some chat
     * operations are CamelCase.
     */
    public static final String GET_USER_GROUPS = "get_user_groups"; //获取获取用户群组信息
    public static final String CREATE_GROUP = "create_group";     //创建群组
    public static final String JOIN_GROUP = "join_group";     //加群
    public static final String GET_GROUP_INFO = "get_group_info";   //获取群组列表信息
    public static final String GET_GROUP_MEMBERS = "get_group_members";   //获取群成员
    public static final String SHARE_RESOURCE = "share_resource";  //分享资源
    public static final String GET_CHAT_HISTORY_MESSAGES = "get_chat_history_messages"; //获取历史聊天消息
    public static final String TRACK_GROUP = "track_group"; // 跟踪群
    public static final String REMOVE_GROUP_TRACKING = "remove_group_tracking"; //取消跟踪群
    public static final String REGISTER_RESOURCE_NOTIFICATION = "register_resource_notification"; // 注册资源通知
    /**
     * The value sent is "unregister_resource_notification", whatever the constant's name says.
     */
    public static final String SWITCH_REGISTER_RESOURCE_TYPE = "unregister_resource_notification"; // 切换注册资源通知的类型
    public static final String GET_REMINDING_MSGS = "get_reminding_msgs"; // 获取提醒消息
    public static final String RECEIVE_NOTIFICATION = "receive_notification"; // 接受通知
    public static final String SEND_RESOURCE_NOTIFICATION = "send_resource_notification"; // 发送资源通知
    public static final String GET_RESOURCE_COMMENTS = "get_resource_comments"; //获取资源点评
    public static final String DELETE_RESOURCE_COMMENT = "delete_resource_comment"; //删除资源点评
    public static final String ADD_RESOURCE_COMMENT = "add_resource_comment"; //添加资源点评
    public static final String ADD_RESOURCE_THUMB = "add_resource_thumb"; //添加资源点赞/点踩
    /**
     * CamelCase values: they are sent exactly as written.
     */
    public static final String DELETE_CHAT_MESSAGE = "DeleteChatMessage"; //删除聊天消息
    public static final String UNDO_CHAT_MESSAGE = "UndoChatMessage"; //撤销聊天消息
    public static final String RESOURCE_NOTIFICATION = "resource_notification"; //资源通知
    /**
     * The value sent is "get_resource_chat_room_viewer".
     */
    public static final String GET_ROOM_WATCHER_LIST = "get_resource_chat_room_viewer"; //资源直播间观看者列表
    public static final String UPLOAD_USER_ACTION_INFO = "upload_user_action_info";     //上传用户活动
    public static final String GET_SHARE_GROUP_RESOURCE = "GetSharedGroupResource";
    public static final String SEND_CHAT = "send_chat";
    public static final String UNDO_PRIVATE_GROUP_MESSAGE = "UndoPrivateGroupMessage"; //撤销聊天消息
    public static final String ClearGroupMessages = "ClearGroupMessages"; //清除群组聊天消息

    /**
     * The value is a file name rather than an operation name.
     */
    public static final String GET_AEC_DELAY = "app_config.php"; //获取aec延时


}
