/*
 * An xUtils row and fastjson bean for one membership. Its identity is the gid and uid pair, and
 * the rest is the member's profile as last received. The display name is worked out at read time
 * from the application's remark map, not stored.
 */
package com.alvotro.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvotro.vcloud.AlvotroApplication;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One member of one group, as the server's "members" array lists it; stored per gid and uid.
 */
@Table(name = "group_member")
public class GroupMember {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "gid")
    private long gid;
    @Column(name = "uid")
    private long uid;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "avatar")
    private String avatar;
    /**
     * 2 is the group owner.
     */
    @Column(name = "role")
    private int role;
    @Column(name = "join_time")
    private long joinTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Prefers the remark stored in the application for this uid; an empty or null remark falls
     * back to nickname.
     */
    public String getRemarkOrNickname() {
        // Looked up on every call, so a new remark shows at once without rewriting this row.
        String remark = AlvotroApplication.getInstance().getMapRemark(uid);
        // For a remark "" and nickname "abc" this returns "abc". A null nickname can come back as
        // null.
        remark = TextUtils.isEmpty(remark) ? nickname : remark;
        return remark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Written as join_time; the other fields are single words that need no mapping.
     */
    @JSONField(name = "join_time")
    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }
}
