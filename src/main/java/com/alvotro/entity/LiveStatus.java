/*
 * The four states of a live's lifecycle, each with a display label and a code from 1 to 4.
 * getEnumFromString looks them up by constant name.
 */
package com.alvotro.entity;

public enum LiveStatus {

    PUBLISH("发起直播", 1),
    START("开始直播", 2),
    STOP("停止直播", 3),
    CANCEL("取消直播", 4);

    private final String name;
    private final Integer value;

    private LiveStatus(String s, Integer val) {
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
    public static LiveStatus getEnumFromString(String name) {
        // "STOP" returns STOP, while "3", the label or an unknown name returns null.
        if (name != null) {
            try {
                return Enum.valueOf(LiveStatus.class, name.trim());
            } catch (IllegalArgumentException ex) {
            }
        }
        return null;
    }
}
