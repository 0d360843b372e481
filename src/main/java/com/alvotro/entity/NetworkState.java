/*
 * Network connection kinds, each with a lowercase name, a numeric value and a comment. The values
 * NONE 0, GPRS 1, WIFI 2 and OTHER 3 do not follow declaration order, so ordinal() differs from
 * getValue() for every constant except OTHER.
 */
package com.alvotro.entity;

public enum NetworkState
{
    WIFI("wifi", 2, "wifi"),
    GPRS("gprs", 1, "gprs"),
    NONE("none", 0, "none"),
    OTHER("other", 3, "other");

    private final String name;
    private final Integer value;
    private final String comments;

    private NetworkState(String s, Integer val, String comt)
    {
        name = s;
        value = val;
        comments = comt;
    }

    public String getName()
    {
        return name;
    }

    public Integer getValue()
    {
        return value;
    }

    public String getComments()
    {
        return comments;
    }

    /*转换成枚举类型*/
    public static NetworkState getEnumFromString(String name)
    {
        // Matches the constant name, so "WIFI" gives WIFI while the lowercase name "wifi" gives
        // null.
        if (name != null) {
            try {
                return Enum.valueOf(NetworkState.class, name.trim());
            } catch (IllegalArgumentException ex) {
            }
        }
        return null;
    }
}
