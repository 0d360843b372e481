/*
 * An xUtils row that fastjson also fills, holding one remark that belongs to a uid and ruid pair.
 */
package com.alvotro.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The remark that the owning user (uid) gives another user (ruid). In the server's "remarks" list
 * uid is the remarked user; GroupDataController moves it to ruid before storing.
 */
@Table(name = "remark_info")
public class RemarkInfo {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "uid")
    private long uid;
    @Column(name = "ruid")
    private long ruid;
    /**
     * Stored as the server sends it, including empty or null.
     */
    @Column(name = "remark")
    private String remark;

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

    public long getRuid() {
        return ruid;
    }

    public void setRuid(long ruid) {
        this.ruid = ruid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
