/*
 * Lists eight live-room events, each with a display label and a numeric code from 1 to 8.
 * getEnumFromString matches the constant name, not the label or the code.
 */
package com.alvotro.entity;

public enum LiveMessageType {

    COMMENT("发消息", 1),
    IN("来了", 2),
    OUT("离开了", 3),
    LIKES("点赞", 4),
    WANTINTERACTION("发起互动", 5),
    CANCELINTERACTION("取消互动", 6),
    ACCEPTINTERACTION("接受邀请", 7),
    CREATEINTERACTIONPLAYURL("已经创建url", 8);

    private final String name;
    private final Integer value;

    private LiveMessageType(String s, Integer val) {
        name = s;
        value = val;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /*转换成枚举类型*/
    public static LiveMessageType getEnumFromString(String name) {
        // " LIKES " trims to LIKES and matches. Null, "likes", "4" or a label give null instead of
        // an exception.
        if (name != null) {
            try {
                return Enum.valueOf(LiveMessageType.class, name.trim());
            } catch (IllegalArgumentException ex) {
            }
        }
        return null;
    }
}
