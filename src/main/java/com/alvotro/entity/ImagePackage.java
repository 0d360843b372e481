/*
 * Plain bean that fastjson fills from each element of that list. It takes only rid, content, width
 * and height and ignores the other keys.
 */
package com.alvotro.entity;

/**
 * One further image of an image set. A set message's screenshot_link holds the JSON list of the
 * other images' Resources, and this reads the fields of each that the viewer needs.
 */
public class ImagePackage {
    private long rid;
    private String content;
    /**
     * Width and height stay 0 when the element omits them, so a ratio computed from them needs a
     * zero check.
     */
    private int width;
    private int height;

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
