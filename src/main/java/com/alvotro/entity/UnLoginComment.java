/*
 * Public-field comment record holding its id, time, text and status, with the acting user and the
 * replied-to user held in two nested types of identical shape.
 */
package com.alvotro.entity;

public class UnLoginComment {

    public OperatorBean operator;

    public ReplyerBean replyer;
    public int cid;
    public long addTime;
    public String content;
    public int status;//回复状态

    public static class OperatorBean {

        public int uid;
        public String nickname;
        public String avatar;
        public int publicGroupId;
    }

    public static class ReplyerBean {

        public int uid;
        public String nickname;
        public String avatar;
        public int publicGroupId;
    }
}
