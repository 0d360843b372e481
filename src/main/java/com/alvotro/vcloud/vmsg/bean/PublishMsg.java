/*
 * Plain bean. msgcount has only a getter here, so none of this code can set it.
 */
package com.alvotro.vcloud.vmsg.bean;

/**
 * A pushed message: the number of new messages and the text to show.
 */
public class PublishMsg {
    private int msgcount;
    private String content;

    public int getMsgcount() {
        return msgcount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
