package com.alvotro.entity;

/**
 * The network type reported to a page, e.g. {"type":"wifi"}.
 */
public class NetworkType {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
