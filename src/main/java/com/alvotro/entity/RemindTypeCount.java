/*
 * An xUtils row holding one counter per user and reminder type. The type is free text, not an
 * enum, so any server string is stored.
 */
package com.alvotro.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Count of unread reminders of one type (e.g. "system_msg") for the owning user.
 */
@Table(name = "remind_type_count")
public class RemindTypeCount {
    @Column(name = "id", isId = true)
    private int id;
    /**
     * The user the counter belongs to.
     */
    @Column(name = "uid")
    private long uid;
    @Column(name = "type")
    private String type;
    /**
     * A new object starts at 0 until set.
     */
    @Column(name = "count")
    private int count;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
