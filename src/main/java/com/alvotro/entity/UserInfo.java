/*
 * Stores an account row in the user_info table through xUtils, with id as the primary key. The
 * full User object is not a column of its own. It is kept as a fastjson string in user_json, so
 * getUser parses that string on every call and setUser replaces it.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.JSON;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "user_info")
public class UserInfo {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uid")
    private long uid;
    @Column(name = "iid")
    private String iid;
    @Column(name = "pwd")
    private String pwd;
    @Column(name = "njs")
    private String njs;
    @Column(name = "is_no_disturbing")
    private boolean isNoDisturbing;
    @Column(name = "user_json")
    private String userJson;
    private User user;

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

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getNjs() {
        return njs;
    }

    public void setNjs(String njs) {
        this.njs = njs;
    }

    public boolean isNoDisturbing() {
        return isNoDisturbing;
    }

    public void setIsNoDisturbing(boolean isNoDisturbing) {
        this.isNoDisturbing = isNoDisturbing;
    }

    /**
     * Returns a freshly parsed User on each call, so changes to the result are not kept until the
     * object is passed back through setUser.
     */
    public User getUser() {
        return JSON.parseObject(userJson, User.class);
    }

    /**
     * Overwrites userJson completely, so any earlier text set through setUserJson is lost.
     */
    public void setUser(User user) {
        this.userJson = JSON.toJSONString(user);
    }

    public String getUserJson() {
        return userJson;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

}
