/*
 * Public-field holder for one comment: its id, time, type, content and status, plus nested beans
 * for the replier, the creator (each an id, nickname and avatar) and the commented resource (id,
 * title, screenshot, type, link and view count).
 */
package com.alvotro.entity;

public class CommentInfo {

    public long cid;
    public long add_time;
    public int type;
    public ReplyerBean replyer;
    public String content;
    public int status;
    public CreatorBean creator;
    public ResourceBean resource;

    public static class ReplyerBean {

        public long uid;
        public String nickname;
        public String avartar;
    }

    public static class CreatorBean {

        public long uid;
        public String nickname;
        public String avatar;
    }

    public static class ResourceBean {

        public int rid;
        public String title;
        public String screenshot_link;
        public String resource_type;
        public String link;
        public int view_count;
    }

}
