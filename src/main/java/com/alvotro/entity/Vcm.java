/*
 * Persists one row in the Vcm table through xUtils, keyed by an integer id. The row holds the
 * owning user id, a server string, the iv and sessionKey strings and a cst JSON object. The User
 * reference lives in memory only.
 */
package com.alvotro.entity;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Vcm")
public class Vcm {
    @Column(name = "id", isId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Column(name = "_uid")
    private long _uid;

    public long get_uid() {
        return _uid;
    }

    public void set_uid(long _uid) {
        this._uid = _uid;
    }

    User user;
    @Column(name = "vcmServer")
    String vcmServer;
    @Column(name = "iv")
    String iv;
    @Column(name = "sessionKey")
    String sessionKey;

    @Column(name = "cst")
    JSONObject cst;


    public JSONObject getCst() {
        return cst;
    }

    public void setCst(JSONObject cst) {
        this.cst = cst;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getVcmServer() {
        return vcmServer;
    }

    public void setVcmServer(String vcmServer) {
        this.vcmServer = vcmServer;
    }
}
