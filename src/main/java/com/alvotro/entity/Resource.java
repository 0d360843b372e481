/*
 * A plain fastjson bean with no table mapping. Each multi-word getter carries a JSONField with the
 * snake_case key, so serializing writes short_content, live_url and so on. Numbers default to 0,
 * and strings and lists default to null. Fastjson leaves null fields out of the JSON it writes, so
 * an unset title or gids list sends no key at all.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A resource (image, video, live, image set) as it is sent to the NJS server in create_resource,
 * share_resource and update_resource; NetRequest keeps it as JSON in json_resource. Multi-word
 * keys are written with the server's snake_case names, except addTime, which the create_resource
 * reply names so; either spelling is read.
 */
public class Resource {
    /**
     * 0 until a server reply or a caller sets it.
     */
    private long rid;
    private long uid;
    private String title;
    private String content;
    private String shortContent;
    private String link;
    private String liveUrl;
    /**
     * For resource type 9 this holds the JSON list of the set's other images, read element by
     * element as ImagePackage, rather than a single link.
     */
    private String screenshotLink;
    /**
     * Size of the media itself, kept apart from the screenshot size below. Both are 0 until set.
     */
    private int width;
    private int height;
    private int screenshotWidth;
    private int screenshotHeight;
    /**
     * A long, so sizes past 2 GB fit.
     */
    private long fileSize;
    /**
     * Sent as media_duration in whatever unit the caller stored.
     */
    private long mediaDuration;
    /**
     * 1 image, 2 video, 9 image set.
     */
    private int resourceType;
    /**
     * 1 created for a live, 2 live, 3 live ended, 4 ended without a recording.
     */
    private int tag;
    /**
     * Text labels from ResInfo, separate from the int tag above, which holds the live state.
     */
    private List<String> tags;
    /**
     * Group ids. A null list omits the key, while an empty one writes [].
     */
    private List<Long> gids;
    /**
     * Defaults to 0.0, so an unset position looks the same as a point at 0, 0.
     */
    private double latitude;
    private double longitude;
    private long addTime;
    /**
     * A boolean whose getter is getIsOriginalImage. The JSONField name makes the key
     * is_original_image, and false is written when unset.
     */
    private boolean isOriginalImage;
    /**
     * Sent as shot_time, with no unit applied here.
     */
    private long shotTime;
    /**
     * The source_* fields sit beside addTime, latitude and longitude as a second time and place.
     * All default to 0.
     */
    private long sourceAddTime;
    private double sourceLatitude;
    private double sourceLongitude;
    /**
     * An int, not a boolean; 0 unless set.
     */
    private int disableInteract;
    /**
     * Free text, null unless set; while null, no screen_mode key is written.
     */
    private String screenMode;

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JSONField(name = "short_content")
    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @JSONField(name = "live_url")
    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    @JSONField(name = "screenshot_link")
    public String getScreenshotLink() {
        return screenshotLink;
    }

    public void setScreenshotLink(String screenshotLink) {
        this.screenshotLink = screenshotLink;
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

    @JSONField(name = "screenshot_width")
    public int getScreenshotWidth() {
        return screenshotWidth;
    }

    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    @JSONField(name = "screenshot_height")
    public int getScreenshotHeight() {
        return screenshotHeight;
    }

    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

    @JSONField(name = "file_size")
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @JSONField(name = "media_duration")
    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    @JSONField(name = "resource_type")
    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Written under the plain key tag.
     */
    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Returns the list itself, so changes made through it alter this resource.
     */
    public List<Long> getGids() {
        return gids;
    }

    public void setGids(List<Long> gids) {
        this.gids = gids;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @JSONField(name = "is_original_image")
    public boolean getIsOriginalImage() {
        return isOriginalImage;
    }

    public void setIsOriginalImage(boolean isOriginalImage) {
        this.isOriginalImage = isOriginalImage;
    }

    @JSONField(name = "shot_time")
    public long getShotTime() {
        return shotTime;
    }

    public void setShotTime(long shotTime) {
        this.shotTime = shotTime;
    }

    @JSONField(name = "source_add_time")
    public long getSourceAddTime() {
        return sourceAddTime;
    }

    public void setSourceAddTime(long sourceAddTime) {
        this.sourceAddTime = sourceAddTime;
    }

    @JSONField(name = "source_latitude")
    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public void setSourceLatitude(double sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    @JSONField(name = "source_longitude")
    public double getSourceLongitude() {
        return sourceLongitude;
    }

    public void setSourceLongitude(double sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    @JSONField(name = "disable_interact")
    public int getDisableInteract() {
        return disableInteract;
    }

    public void setDisableInteract(int disableInteract) {
        this.disableInteract = disableInteract;
    }

    @JSONField(name = "screen_mode")
    public String getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(String screenMode) {
        this.screenMode = screenMode;
    }
}
