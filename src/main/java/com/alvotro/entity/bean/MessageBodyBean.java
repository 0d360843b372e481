/*
 * Builds request bodies for invitation, tag-paging, audience, resource-comment and
 * live-interaction calls, and declares serializable beans for message content, comments, creators,
 * watcher lists, tag pages and invitations. Nearly every builder is static and returns a fastjson
 * JSONObject. The one instance method, reached through the lazily created singleton, returns a
 * typed invite-code body instead. Each JSONObject builder catches any exception while filling its
 * object and returns an empty JSONObject rather than null. The live builders share one shape: rid
 * at the top level, a nested comment object, and an actionType taken from LiveMessageType.
 */
package com.alvotro.entity.bean;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.LiveMessageType;

import java.io.Serializable;
import java.util.List;

public class MessageBodyBean {
    /**
     * volatile, so that under the double-checked locking in getIns, a thread that sees a non-null
     * ins also sees a fully constructed object.
     */
    private static volatile MessageBodyBean ins;

    /**
     * The first null check skips the lock once the instance exists. The second check, made inside
     * the lock, stops two racing threads from each creating an instance.
     */
    public static MessageBodyBean getIns() {
        if (ins == null) {
            synchronized (MessageBodyBean.class) {
                if (ins == null) {
                    ins = new MessageBodyBean();
                }
            }
        }
        return ins;
    }

    /**
     * Private, so getIns is the only way to obtain an instance.
     */
    private MessageBodyBean() {

    }

    private static class GetInviteCodeInfoMessage {
        public String code;
    }

    public static class GetInviteCodeInfoBody {

        public GetInviteCodeInfoMessage message = new GetInviteCodeInfoMessage();
    }

    /**
     * Nests code under the message field, unlike getInvitionCodeInfo, which puts code at the top
     * level. Returns null if construction throws, whereas the static builders return an empty
     * object.
     */
    public GetInviteCodeInfoBody getGetInviteCodeInfoBody(String code) {
        GetInviteCodeInfoBody tarObj = null;
        try {
            tarObj = new GetInviteCodeInfoBody();
            tarObj.message.code = code;
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = null;
        }
        return tarObj;
    }

    /**
     * Field names are already snake_case, so fastjson maps them to keys of the same spelling
     * without any annotations.
     */
    public static class MessageContent implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public List<Comments> comments;
        public int action_type;
        public long rid;
        public int type;
        public String title;
        public String short_content;
        public String screenshot_link;
        public Creator creator;
        public int is_thumbuped; // 0未点赞 1已点赞
        public int active_viewer_count;
        public List<String> tags;
        public String tag;

        public int comment_count;
        public String comment_type; // 1评论 2弹幕 3信令 4系统
        public int tracker_count;
        public long deliver_time;
        public int thumbup_count;
        public int viewer_count;
    }

    public static class OnLiveMessage implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public long uid;
        public MessageContent message;
    }

    public static class Comments implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public long add_time;
        public String content;
        public Creator creator;
    }

    public static class Creator implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public long uid;
        public String nickname;
        public String avatar;
        public long addTime;// 界面显示使用

        /**
         * Equality is by uid alone, and nickname, avatar and addTime are ignored. List lookups
         * such as contains or remove therefore match any Creator that has the same uid.
         */
        public boolean equals(Object o) {
            Creator tar = (Creator) o;
            return this.uid == tar.uid;
        }

    }

    /**
     * users holds Creator entries, so a contains check on this list matches by uid only.
     */
    public static class WatcherList implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public List<Creator> users;
    }

    public static class NextPags implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public List<String> tags;
        public int total_rcd_item_count;
    }

    public static class UserInvition implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public String create_time;
        public String creator_uid;
        public long gid;
        public String group_image;
        public String group_name;
        public long id;
        public String tracker_count;
        public String type;
    }

    /**
     * Flat body holding only code, for example code ab12 gives {code:ab12}.
     */
    public static JSONObject getInvitionCodeInfoJsonObj(String code) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    public static class UseInvitionCodeRequest implements Serializable {
        private static final long serialVersionUID = 5468335797443850679L;
        public long id;
        public String type; // 0 个人 1 公会
        public long uid;
    }

    /**
     * A signalling comment with playUrl as its content and CREATEINTERACTIONPLAYURL as the
     * actionType. addTime is read from the local clock when the body is built, so a body sent
     * later still carries the earlier time.
     */
    public static JSONObject getCreateInteractionPlayUrl(long myID, long rID, long cID, String playUrl) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();

            tarObj.put("rid", rID);

            JSONObject comment = new JSONObject();
            comment.put("cid", cID);
            comment.put("uid", myID);
            comment.put("rid", rID);
            comment.put("commentType", 3); // 信令
            comment.put("content", playUrl);
            comment.put("addTime", System.currentTimeMillis());

            tarObj.put("comment", comment);
            tarObj.put("actionType", LiveMessageType.CREATEINTERACTIONPLAYURL.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * Builds exactly the same flat code body as getInvitionCodeInfoJsonObj.
     */
    public static JSONObject getInvitionCodeInfo(String code) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * id and type are put as numbers, so id 42 and type 1 give {id:42,type:1}.
     */
    public static JSONObject getCreateInvitionJsonObj(long id, int type) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("id", id);
            tarObj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    public static JSONObject getUpdateInvitionJsonObj(String code, String desc) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("code", code);
            tarObj.put("desc", desc);
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * fromType is sent as a string: a type of 1 becomes "1". A null Integer becomes the text
     * "null" rather than throwing, because string concatenation accepts null.
     */
    public static JSONObject getUseInvitionJsonObj(String code, Integer type) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("code", code);
            tarObj.put("fromType", type + "");
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * @param pageNum 获取第几页的数据
     */
    public static JSONObject getNextPageTagsJsonObj(int pageNum) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("item_count", 4);
            tarObj.put("page_num", pageNum);
            tarObj.put("reason", 1);
            tarObj.put("resource_type", "");
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * Puts rid, count and time exactly as given, with no range checks.
     */
    public static JSONObject getWatchLiveRoomUserInfo(long rid, int count, long time) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("rid", rid);
            tarObj.put("count", count);
            tarObj.put("time", time);
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * 发送评论信息
     *
     * @param content           评论文本
     * @param resource_owner_id 资源拥有者UID
     */
    public static JSONObject getAddResourceComment(long rid, String content, long resource_owner_id) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();
            tarObj.put("content", content);
            tarObj.put("resource_owner_id", resource_owner_id);
            tarObj.put("rid", rid);
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * The comment type stays fixed whatever liveMessageType is chosen, because that argument only
     * sets actionType. The caller supplies cid.
     */
    public static JSONObject getSendLiveComment(long myID, long rID, String content, long cID, LiveMessageType liveMessageType) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();

            JSONObject comment = new JSONObject();

            tarObj.put("rid", rID);

            comment.put("cid", cID);
            comment.put("uid", myID);
            comment.put("rid", rID);
            comment.put("commentType", 2); // 弹幕
            comment.put("content", content);
            comment.put("addTime", System.currentTimeMillis());

            tarObj.put("comment", comment);
            tarObj.put("actionType", liveMessageType.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * content carries the name of WANTINTERACTION and actionType carries its value, so both parts
     * of the enum constant are sent.
     */
    public static JSONObject getSendStartInteraction(long myID, long rID, long cID) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();

            JSONObject comment = new JSONObject();

            tarObj.put("rid", rID);

            comment.put("cid", cID);
            comment.put("uid", myID);
            comment.put("rid", rID);
            comment.put("commentType", 3); // 信令
            comment.put("content", LiveMessageType.WANTINTERACTION.getName());
            comment.put("addTime", System.currentTimeMillis());

            tarObj.put("comment", comment);
            tarObj.put("actionType", LiveMessageType.WANTINTERACTION.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * cid is always 0 here, and content is the target id as text, for example tarID 1007 gives
     * "1007".
     */
    public static JSONObject getSendAcceptInteraction(long myID, long rID, long tarID) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();

            JSONObject comment = new JSONObject();

            tarObj.put("rid", rID);

            comment.put("uid", myID);
            comment.put("rid", rID);
            comment.put("cid", 0);
            comment.put("commentType", 3); // 信令
            comment.put("content", tarID + "");
            comment.put("addTime", System.currentTimeMillis());

            tarObj.put("comment", comment);
            tarObj.put("actionType", LiveMessageType.ACCEPTINTERACTION.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }

    /**
     * Same layout as the accept request, but with a caller-supplied cid and CANCELINTERACTION as
     * the actionType. The target id again travels as text in content.
     */
    public static JSONObject getSendDisConnectInteraction(long myID, long rID, long cID, long tarID) {
        JSONObject tarObj = null;
        try {
            tarObj = new JSONObject();

            JSONObject comment = new JSONObject();

            tarObj.put("rid", rID);

            comment.put("cid", cID);
            comment.put("uid", myID);
            comment.put("rid", rID);
            comment.put("commentType", 3); // 信令
            comment.put("content", tarID + "");
            comment.put("addTime", System.currentTimeMillis());

            tarObj.put("comment", comment);
            tarObj.put("actionType", LiveMessageType.CANCELINTERACTION.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            tarObj = new JSONObject();
        }
        return tarObj;
    }
}
