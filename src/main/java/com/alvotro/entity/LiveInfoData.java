/*
 * Holds a live's summary counts in public fields. A few accessors carry fastjson keys with a
 * capital letter after the underscore, such as viewer_Count.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class LiveInfoData {

    public String title;
    public int activeViewerCount;
    public int thumbupCount;
    public int commentCount;
    public String screenshotLink;
    public long rid;
    public int isThumbuped;
    public long thumbupAddTime;
    public int status;
    public int trackerCount;
    public int viewerCount;
    public List<String> tags;
    public int tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This accessor pair reads and writes activeViewerCount, not the viewerCount field, so a value
     * under the JSON key viewer_Count lands in activeViewerCount and leaves viewerCount untouched.
     */
    @JSONField(name = "viewer_Count")
    public int getViewerCount() {
        return activeViewerCount;
    }

    @JSONField(name = "viewer_Count")
    public void setViewerCount(int viewerCount) {
        this.activeViewerCount = viewerCount;
    }

    /**
     * The field stays public, so code can also set it directly without going through this key.
     */
    @JSONField(name = "thumbup_Count")
    public int getThumbupCount() {
        return thumbupCount;
    }

    @JSONField(name = "thumbup_Count")
    public void setThumbupCount(int thumbupCount) {
        this.thumbupCount = thumbupCount;
    }

    @JSONField(name = "comment_Count")
    public int getCommentCount() {
        return commentCount;
    }

    @JSONField(name = "comment_Count")
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

}
