/*
 * Builds rows from a ChatMessage by copying its routing and screenshot fields. The empty
 * constructor serves xUtils and fastjson when they create instances. toString serializes the whole
 * row with fastjson.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.JSON;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The live entry of a group: one row per resource (rid), pointing at the chat message (mid) that
 * shows it. Stored per owning account (record_owner) and group.
 */
@Table(name = "live_message")
public class LiveMessage {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "record_owner")
    private long recordOwner;
    @Column(name = "gid")
    private long gid;
    @Column(name = "mid")
    private long mid;
    /**
     * The field is named resourceId but the column is rid, so queries must use rid.
     */
    @Column(name = "rid")
    private long resourceId;
    /**
     * The chat message type: 5, 17, 18 or 22.
     */
    @Column(name = "type")
    private int type;
    /**
     * Copied as is from the message. For an image set it can be a JSON list rather than one link.
     */
    @Column(name = "screenshot_link")
    private String screenshotLink;
    @Column(name = "screenshot_width")
    private int screenshotWidth;
    @Column(name = "screenshot_height")
    private int screenshotHeight;

    public LiveMessage() {
    }

    /**
     * A null msg throws at once. Every value is copied, and nothing keeps a reference to msg
     * afterwards.
     */
    public LiveMessage(ChatMessage msg) {
        this.recordOwner = msg.getRecordOwner();
        this.gid = msg.getGid();
        this.mid = msg.getMid();
        this.resourceId = msg.getResourceId();
        this.type = msg.getType();
        this.screenshotLink = msg.getScreenshotLink();
        this.screenshotWidth = msg.getScreenshotWidth();
        this.screenshotHeight = msg.getScreenshotHeight();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRecordOwner() {
        return recordOwner;
    }

    public void setRecordOwner(long recordOwner) {
        this.recordOwner = recordOwner;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScreenshotLink() {
        return screenshotLink;
    }

    public void setScreenshotLink(String screenshotLink) {
        this.screenshotLink = screenshotLink;
    }

    public int getScreenshotWidth() {
        return screenshotWidth;
    }

    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    public int getScreenshotHeight() {
        return screenshotHeight;
    }

    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

    @Override
    public String toString() {
        // No getter has a JSONField, so the keys are the camelCase property names, for example
        // resourceId and screenshotWidth, plus id.
        return JSON.toJSONString(this);
    }
}
