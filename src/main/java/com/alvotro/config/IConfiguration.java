/*
 * Read-only view of one environment's server endpoints, debug flags and log level, implemented by
 * the develop, test and release configurations and returned by ConfigurationFactory.
 */
package com.alvotro.config;

public interface IConfiguration {
    String getPhpDomain();
    String getStreamDomain();
    String getNodeJsDomain();
    String getUploadDomain();
    String gerVcmDomain();
    Boolean getIsDebug();
    Boolean getIsWebviewDebug();
    Boolean getIsLoadLocalDefault();
    String getShareUrl();
    String getUploadServer();
    String getPLayServer();
    int getLogLevel();
    String getRootDomain();
}
