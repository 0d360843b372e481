/*
 * Plain fastjson bean with no table. A key absent from the JSON leaves its field null, so tags may
 * be null rather than an empty list.
 */
package com.alvotro.entity;

import java.util.List;

/**
 * Title, introduction and tags entered for a resource before it is sent (the "info" JSON that
 * EditResourceInfActivity returns).
 */
public class ResInfo {
    private String title;
    private String shortContent;
    /**
     * Free-text labels, unrelated to the int tag that Resource uses for live state.
     */
    private List<String> tags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
