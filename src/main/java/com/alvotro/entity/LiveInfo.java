/*
 * Public-field holder for one live resource: id, title and short text, screenshot link and size,
 * both a single tag and a tag list, counts of viewers, active viewers, comments, likes and
 * trackers, times and a screen mode.
 */
package com.alvotro.entity;

import java.util.List;

public class LiveInfo {

    public int rid;
    public String title;
    public String shortContent;
    public String screenshotLink;
    public int is_thumbuped;
    public int screenshotWidth;
    public long thumbupAddTime;
    public int commentCount;
    public int screenshotHeight;
    public String tag;
    public List<String> tags;
    public int trackerCount;
    public long addtime;
    public int viewerCount;
    public int thumbupCount;
    public int activeViewerCount;
    public int screenMode;
}
