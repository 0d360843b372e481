/*
 * Holds one published resource, such as an image, video or audio item, as fastjson maps it to and
 * from JSON, with author details in the nested CreatorBean. Annotated getter and setter pairs bind
 * camelCase fields to snake_case keys such as comment_count. Unannotated accessors take their key
 * from the accessor name, so getFile_size maps to file_size. The duration has two accessor pairs
 * over one field, and the creator is a public field that is read and written directly.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ResourceInfo {

    private long rid;
    private int type;
    private String link;
    private String screenshotLink;
    private int screenshotWidth;
    private int screenshotHeight;
    private int width;
    private int height;
    private int screenMode;
    private long file_size;
    /**
     * Shared by getMedia_duration and getDuration, so a write through either setter lands in this
     * one field.
     */
    private long media_duration;//视屏播放时长

    /**
     * Public and without accessors, so fastjson binds it through the field itself under the key
     * creator.
     */
    public CreatorBean creator;

    /**
     * tag and tags are separate fields, and setting one leaves the other untouched.
     */
    private String tag;
    private List<String> tags;
    private String title;
    private String shortContent;

    private long addtime;

    private long thumbupAddTime;

    /**
     * Kept as an int rather than a boolean, so the JSON value is a number and not true or false.
     */
    private int is_thumbuped;

    private int activeViewerCount;

    private boolean isOriginalImage;

    private int commentCount;

    private int thumbupCount;

    private int trackerCount;

    private int viewerCount;


    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(long media_duration) {
        this.media_duration = media_duration;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    /**
     * Alias for getMedia_duration over the same field, so serializing emits the one value under
     * both media_duration and duration.
     */
    public long getDuration() {
        return media_duration;
    }

    /**
     * Writes the same field as setMedia_duration, so when a payload holds both keys, whichever is
     * applied last wins.
     */
    public void setDuration(long duration) {
        this.media_duration = duration;
    }

    /**
     * The same name sits on the getter and the setter, so reading and writing use one key.
     * Dropping it from one side would split the key between active_viewer_count and the default
     * activeViewerCount.
     */
    @JSONField(name = "active_viewer_count")
    public int getActiveViewerCount() {
        return activeViewerCount;
    }

    @JSONField(name = "active_viewer_count")
    public void setActiveViewerCount(int activeViewerCount) {
        this.activeViewerCount = activeViewerCount;
    }

    @JSONField(name = "comment_count")
    public int getCommentCount() {
        return commentCount;
    }

    @JSONField(name = "comment_count")
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @JSONField(name = "is_thumbuped")
    public int getIs_thumbuped() {
        return is_thumbuped;
    }

    @JSONField(name = "is_thumbuped")
    public void setIs_thumbuped(int is_thumbuped) {
        this.is_thumbuped = is_thumbuped;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    @JSONField(name = "screenshot_height")
    public int getScreenshotHeight() {
        return screenshotHeight;
    }

    @JSONField(name = "screenshot_height")
    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

    @JSONField(name = "screenshot_width")
    public int getScreenshotWidth() {
        return screenshotWidth;
    }

    @JSONField(name = "screenshot_width")
    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    @JSONField(name = "screenshot_link")
    public String getScreenshotLink() {
        return screenshotLink;
    }

    @JSONField(name = "screenshot_link")
    public void setScreenshotLink(String screenshotLink) {
        this.screenshotLink = screenshotLink;
    }

    @JSONField(name = "short_content")
    public String getShortContent() {
        return shortContent;
    }

    @JSONField(name = "short_content")
    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    @JSONField(name = "thumbup_add_time")
    public long getThumbupAddTime() {
        return thumbupAddTime;
    }

    @JSONField(name = "thumbup_add_time")
    public void setThumbupAddTime(long thumbupAddTime) {
        this.thumbupAddTime = thumbupAddTime;
    }

    /**
     * The annotation repeats the key fastjson would derive from the accessor name anyway, so the
     * key stays addtime even if the accessor is renamed.
     */
    @JSONField(name = "addtime")
    public long getAddtime() {
        return addtime;
    }

    @JSONField(name = "addtime")
    public void setAddtime(long addTime) {
        this.addtime = addTime;
    }

    /**
     * Unannotated, so the key is tag, taken from the accessor name.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @JSONField(name = "thumbup_count")
    public int getThumbupCount() {
        return thumbupCount;
    }

    @JSONField(name = "thumbup_count")
    public void setThumbupCount(int thumbupCount) {
        this.thumbupCount = thumbupCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JSONField(name = "tracker_count")
    public int getTrackerCount() {
        return trackerCount;
    }

    @JSONField(name = "tracker_count")
    public void setTrackerCount(int trackerCount) {
        this.trackerCount = trackerCount;
    }

    @JSONField(name = "viewer_count")
    public int getViewerCount() {
        return viewerCount;
    }

    @JSONField(name = "viewer_count")
    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    /**
     * Named getIsOriginalImage rather than isOriginalImage, so fastjson exposes it under the key
     * isOriginalImage.
     */
    public boolean getIsOriginalImage() {
        return isOriginalImage;
    }

    public void setIsOriginalImage(boolean isOriginalImage) {
        this.isOriginalImage = isOriginalImage;
    }

    /**
     * Author fields as public members with no accessors; fastjson fills them by field name, so the
     * JSON keys are uid, avatar, nickname and publicGroupId as spelled here.
     */
    public static class CreatorBean {

        public int uid;
        public String avatar;
        public String nickname;
        public int publicGroupId;


    }
}
