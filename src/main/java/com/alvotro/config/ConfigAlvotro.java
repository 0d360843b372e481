/*
 * Holds the public, reassignable environment choice that ConfigurationFactory reads; it starts as
 * ONLINE.
 */
package com.alvotro.config;

public class ConfigAlvotro {

    public static ApiEnvironment API_NOW_CONFIG = ApiEnvironment.ONLINE;

    public static ApiEnvironment getApiEnvironment() {
        return API_NOW_CONFIG;
    }
}
