/*
 * Stores one group row through xUtils and binds it to JSON through fastjson annotations on the
 * accessors. The flag column decides what the row stands for; for flag 3, getNameOrRemark uses
 * theOtherUid to show the remark the application holds for that user instead of the name. The
 * extra data is kept in two forms: extraJson is the stored text, and extra is a JSONObject that
 * getExtra parses lazily. getExtraJson serializes extra whenever it exists, and setExtraJson drops
 * it so the next getExtra parses the new text. All other fields are plain values passed through
 * getters and setters.
 */
package com.alvotro.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alvotro.vcloud.AlvotroApplication;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "group")
public class Group  {
    @Column(name = "name")
    private String name;
    @Column(name = "name_pinyin")
    private String namePinyin;
    @Column(name = "icon")
    private String icon;
    @Column(name = "image")
    private String image;
    @Column(isId = true, name = "id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Column(name = "gid")
    private long gid;
    @Column(name = "uid")
    private long uid;
    @Column(name = "flag")
    private int flag;//0 group as a label 1 chatgroup 3 recentchat friend
    @Column(name = "is_hidden")
    private boolean isHidden;
    @Column(name = "is_no_disturbing")
    private boolean isNoDisturbing;
    @Column(name = "member_count")
    private int memberCount;
    @Column(name = "max_members")
    private int maxMembers;
    @Column(name = "extraJson")
    private String extraJson;
    /**
     * Not a column: only extraJson reaches the table, and edits to this object show up only
     * through getExtraJson.
     */
    private JSONObject extra;
    @Column(name = "flags")
    private int flags;
    @Column(name = "is_joined")
    private boolean isJoined;
    @Column(name = "is_public")
    private boolean isPublic;

    /**
     * 用户在群组中被禁言
     */
    private boolean isNoSpeaking;
    /**
     * Defaults to true, so a Group whose speaking_permission was never set reads as allowed to
     * speak.
     */
    @Column(name = "speaking_permission")
    private boolean speakingPermission = true;
    @Column(name = "record_owner")
    private long recordOwner;

    public long getRecordOwner() {
        return recordOwner;
    }

    public void setRecordOwner(long recordOwner) {
        this.recordOwner = recordOwner;
    }

    @Column(name = "is_tracked")
    private boolean isTracked;

    /**
     * 最后一条消息的id
     */
    @Column(name = "last_mid")
    private long lastMid;
    /**
     * 上次与服务器交互的时间
     */
    @Column(name = "last_query_time")
    private long lastQueryTime;
    /**
     * 上次登录的时间
     */
    @Column(name = "last_login_time")
    private long lastLoginTime;
    /**
     * 上一次群组成员聊天的时间
     */
    @Column(name = "last_sent_time")
    private long lastSentTime;
    /**
     * 最后一条消息发送人id
     */
    @Column(name = "last_sender")
    private long lastSender;
    /**
     * 最后一条消息类型
     */
    @Column(name = "last_message_type")
    private int lastMessageType;
    /**
     * 最后一条消息的标题
     */
    @Column(name = "last_message_title")
    private String lastMessageTitle;
    @Column(name = "unread_count")
    private int unreadCount;
    /**
     * The other user's uid, used by getNameOrRemark to look up a remark when flag is 3.
     */
    @Column(name = "the_other_uid")
    private long theOtherUid;
    @Column(name = "is_failed")
    private boolean isFailed;

    /**
     * The parsed object wins over the raw text. Example: after setExtraJson with {"a":1}, calling
     * getExtra().put("b",2) makes this return text holding both a and b.
     */
    public String getExtraJson() {
        return extra == null ? extraJson : JSON.toJSONString(extra);
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
        // Dropping the cached object is required; otherwise getExtraJson would keep serializing
        // the old object and ignore the new text.
        this.extra = null;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }


    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JSONField(name = "is_no_speaking")
    public boolean isNoSpeaking() {
        return isNoSpeaking;
    }

    @JSONField(name = "is_no_speaking")
    public void setNoSpeaking(boolean noSpeaking) {
        isNoSpeaking = noSpeaking;
    }

    /**
     * The same key is set on the getter and the setter because their names differ (isFailed and
     * setIsFailed); the same pattern holds for the other is_ flags below.
     */
    @JSONField(name = "is_failed")
    public boolean isFailed() {
        return isFailed;
    }

    @JSONField(name = "is_failed")
    public void setIsFailed(boolean failed) {
        isFailed = failed;
    }

    @JSONField(name = "is_hidden")
    public boolean isHidden() {
        return isHidden;
    }

    @JSONField(name = "is_hidden")
    public void setIsHidden(boolean hidden) {
        isHidden = hidden;
    }

    @JSONField(name = "is_no_disturbing")
    public boolean isNoDisturbing() {
        return isNoDisturbing;
    }

    @JSONField(name = "is_no_disturbing")
    public void setIsNoDisturbing(boolean isNoDisturbing) {
        this.isNoDisturbing = isNoDisturbing;
    }

    @JSONField(name = "is_joined")
    public boolean isJoined() {
        return isJoined;
    }

    @JSONField(name = "is_joined")
    public void setIsJoined(boolean joined) {
        isJoined = joined;
    }

    @JSONField(name = "is_public")
    public boolean isPublic() {
        return isPublic;
    }

    @JSONField(name = "is_public")
    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }


    /**
     * A boolean read through a get-prefixed name; the annotation fixes its JSON key as
     * speaking_permission.
     */
    @JSONField(name = "speaking_permission")
    public boolean getSpeakingPermission() {
        return speakingPermission;
    }

    @JSONField(name = "speaking_permission")
    public void setSpeakingPermission(boolean speakingPermission) {
        this.speakingPermission = speakingPermission;
    }

    @JSONField(name = "is_tracked")
    public boolean isTracked() {
        return isTracked;
    }

    @JSONField(name = "is_tracked")
    public void setIsTracked(boolean tracked) {
        isTracked = tracked;
    }


    @JSONField(name = "last_login_time")
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    @JSONField(name = "last_login_time")
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @JSONField(name = "last_message_title")
    public String getLastMessageTitle() {
        return lastMessageTitle;
    }

    @JSONField(name = "last_message_title")
    public void setLastMessageTitle(String lastMessageTitle) {
        this.lastMessageTitle = lastMessageTitle;
    }

    @JSONField(name = "last_message_type")
    public int getLastMessageType() {
        return lastMessageType;
    }

    @JSONField(name = "last_message_type")
    public void setLastMessageType(int lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    @JSONField(name = "last_mid")
    public long getLastMid() {
        return lastMid;
    }

    @JSONField(name = "last_mid")
    public void setLastMid(long lastMid) {
        this.lastMid = lastMid;
    }

    @JSONField(name = "last_query_time")
    public long getLastQueryTime() {
        return lastQueryTime;
    }

    @JSONField(name = "last_query_time")
    public void setLastQueryTime(long lastQueryTime) {
        this.lastQueryTime = lastQueryTime;
    }

    @JSONField(name = "last_sender")
    public long getLastSender() {
        return lastSender;
    }

    @JSONField(name = "last_sender")
    public void setLastSender(long lastSender) {
        this.lastSender = lastSender;
    }

    @JSONField(name = "last_sent_time")
    public long getLastSentTime() {
        return lastSentTime;
    }

    @JSONField(name = "last_sent_time")
    public void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }

    /**
     * Reads liveCount, a field declared further down the class.
     */
    @JSONField(name = "live_count")
    public int getLiveCount() {
        return liveCount;
    }

    @JSONField(name = "live_count")
    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    @JSONField(name = "max_members")
    public int getMaxMembers() {
        return maxMembers;
    }

    @JSONField(name = "max_members")
    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    @JSONField(name = "member_count")
    public int getMemberCount() {
        return memberCount;
    }

    @JSONField(name = "member_count")
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Falls back to the stored name unless flag is 3 and the application returns a non-empty
     * remark. Example: flag 3, theOtherUid 42 and remark "Mom" give "Mom"; with flag 1 the lookup
     * is never made. The lookup runs on every call and nothing is cached.
     */
    public String getNameOrRemark() {
        String remark = name;
        if (flag == 3) {
            String tmp = AlvotroApplication.getInstance().getMapRemark(theOtherUid);
            if (!TextUtils.isEmpty(tmp)) {
                remark = tmp;
            }
        }
        return remark;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JSONField(name = "name_pinyin")
    public String getNamePinyin() {
        return namePinyin;
    }

    @JSONField(name = "name_pinyin")
    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @JSONField(name = "unread_count")
    public int getUnreadCount() {
        return unreadCount;
    }

    @JSONField(name = "unread_count")
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Column(name = "live_count") //公共群组的正在直播的个数
    private int liveCount;
    /**
     * Parses extraJson only while no object is cached. If parsing yields null, extra stays null
     * and the next call parses again. The returned object is the cached one, so changes to it
     * affect getExtraJson.
     */
    public JSONObject getExtra() {
        if(extra==null){
            extra = JSON.parseObject(extraJson);
        }
        return extra;
    }

    public void setExtra(JSONObject extra) {
        // Replaces the parsed object and leaves extraJson untouched; after setExtra(null),
        // getExtraJson falls back to the old text.
        this.extra = extra;
    }

    public long getTheOtherUid() {
        return theOtherUid;
    }

    public void setTheOtherUid(long theOtherUid) {
        this.theOtherUid = theOtherUid;
    }
}
