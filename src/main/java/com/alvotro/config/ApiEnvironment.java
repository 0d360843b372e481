/*
 * Maps each API environment to an int code and a display name, which toString returns.
 */
package com.alvotro.config;

public enum ApiEnvironment {

    TEST(0, "测试"),
    DEVELOP(1, "预上线"),
    ONLINE(2, "正式");

    int code;
    String name;

    ApiEnvironment(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Scans values() for a matching code and returns null when none matches, for example get(3).
     */
    public static ApiEnvironment get(int code) {
        for (ApiEnvironment env : ApiEnvironment.values()) {
            if(code == env.code) {
                return env;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    public int toInt() {
        return this.code;
    }
}
