/*
 * Mutable holder for what a share carries: target groups, the source message, text, media links,
 * dimensions, duration, file size and ids. All fields are public and unchecked.
 */
package com.alvotro.util;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;

import java.util.List;

public class ShareData {
    public int type;
    public List<Group> groupList;
    public ChatMessage chatMessage ;
    public String  content;
    public String  title;
    public String  screenshotLink ;
    public String thumbUrl;
    public int width ;
    public int height ;
    public long duration ;
    public long fileSize;
    public String mediaUrl ;
    public long rid ;
    public  int tag ;
    public String tags;
}
