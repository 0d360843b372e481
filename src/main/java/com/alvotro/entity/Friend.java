/*
 * An xUtils table row that fastjson also fills from server JSON, with column names that follow the
 * server's keys. The two multi-word fields are named on their getters, so written JSON uses
 * phone_number and req_time, the same spelling as the columns.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.annotation.JSONField;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A friend (fid) of the owning user (uid).
 */
@Table(name = "friend")
public class Friend {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uid")
    private long uid;
    /**
     * Together with uid this identifies the relation; the id column does not.
     */
    @Column(name = "fid")
    private long fid;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "email")
    private String email;
    @Column(name = "initials")
    private String initials;
    @Column(name = "signature")
    private String signature;
    @Column(name = "phone_number")
    private String phoneNumber;
    /**
     * Kept as the server sends it, with no unit applied here.
     */
    @Column(name = "req_time")
    private long reqTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Without this name fastjson would write phoneNumber.
     */
    @JSONField(name = "phone_number")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Written as req_time, matching the column's spelling.
     */
    @JSONField(name = "req_time")
    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }
}
