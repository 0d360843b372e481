/*
 * Supplies the endpoint set and flags for the DEVELOP environment; ConfigurationFactory builds one
 * instance in its static block and returns it when ConfigAlvotro selects DEVELOP. Every value is
 * fixed in the constructor and only read back through the IConfiguration getters, so changing an
 * endpoint means editing the constructor.
 */
package com.alvotro.config;

import android.util.Log;

public class ConfigurationDevelop implements IConfiguration {

    String rootDomain;
    String streamDomain;
    String phpDomain;
    String nodeJsDomain;
    String uploadDomain;
    String vcmDomain;
    String shareUrl;
    String uploadServer;
    String playServer;
    boolean isDebug;
    boolean isWebviewDebug;
    boolean isLoadLocalDefault;

    public ConfigurationDevelop() {
        //狀態：預上線
        rootDomain = "http://web.dev.streamapp.example/";
        streamDomain = "http://stm.dev.streamapp.example:8008/p/server_info.php";
        phpDomain = "http://pfs.dev.streamapp.example:18080/";
        nodeJsDomain = "http://nodejs.dev.streamapp.example:20000/";
        uploadDomain = "http://pfs.dev.streamapp.example:18080/mfr/upload_mobile.php";
        vcmDomain = "http://vcm.dev.streamapp.example:20001";
        shareUrl = "http://web.dev.streamapp.example/mobile/html/vplay_share.html?src=";
        uploadServer ="http://stm02.dev.streamapp.example:8008/";
        playServer = "http://cdn.stm02.dev.streamapp.example:8008/";

        // Debug output is on here, unlike the release set, while WebView debugging and loading
        // local defaults stay off; the test and release sets turn local defaults on.
        isDebug = true;
        isWebviewDebug = false;
        isLoadLocalDefault = false;
    }

    @Override
    public String getPhpDomain() {
        return phpDomain;
    }

    @Override
    public String getStreamDomain() {
        return streamDomain;
    }

    @Override
    public String getNodeJsDomain() {
        return nodeJsDomain;
    }

    @Override
    public String getUploadDomain() {
        return uploadDomain;
    }

    /**
     * Implements the interface method under its spelling gerVcmDomain; renaming it requires
     * changing IConfiguration and all three implementations together.
     */
    @Override
    public String gerVcmDomain() {
        return vcmDomain;
    }

    @Override
    public Boolean getIsDebug() {
        return isDebug;
    }

    @Override
    public Boolean getIsWebviewDebug() {
        return isWebviewDebug;
    }

    @Override
    public Boolean getIsLoadLocalDefault() {
        return isLoadLocalDefault;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getUploadServer() {
        return uploadServer;
    }

    @Override
    public String getPLayServer() {
        return playServer;
    }

    /**
     * Returns Log.VERBOSE, the lowest android.util.Log priority constant.
     */
    @Override
    public int getLogLevel() {
        return Log.VERBOSE;
    }

    @Override
    public String getRootDomain() {
        return rootDomain;
    }

}
