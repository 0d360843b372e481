/*
 * Holds the app's server addresses and three debug flags. Each address getter returns the value
 * stored by its setter, or, while that field is null, asks ConfigurationFactory for the matching
 * domain on every call, so nothing is cached and setting null restores the configured value. The
 * flags are plain booleans with no fallback, and two of them are also public fields that can be
 * written directly as well as through their accessors.
 */
package com.alvotro.util;

import com.alvotro.config.ConfigurationFactory;

public class AppConfig {


    public  boolean isLoadLocal;

    public boolean isWebviewDebug;

    private String stmSrv;//流媒体服务器
    private String phpSrv;//服务器域名
    private String nodeSrv;//Node服务器域名
    private String uploadSrv;//上传服务器
    private String vcmServerUrl;
    private String serverUrl;

    /**
     * Unlike the other two flags this one is private, so it is reachable only through isDebug and
     * setIsDebug.
     */
    private boolean isDebug;

    public boolean isLoadLocal(){
        return isLoadLocal;
    }
    public void setIsLoadLocal(boolean isLoadLocal){
        this.isLoadLocal = isLoadLocal;
    }
    public boolean isWebviewDebug(){
        return isWebviewDebug;
    }
    public void setIsWebviewDebug(boolean isWebviewDebug){
        this.isWebviewDebug = isWebviewDebug;
    }
    public String getStmSrv() {
        // Only null triggers the fallback; an empty string set here is returned as it is.
        return stmSrv == null ? ConfigurationFactory.getConfiguration().getStreamDomain() : stmSrv;
    }

    public void setStmSrv(String stmSrv) {
        this.stmSrv = stmSrv;
    }

    public String getPhpSrv() {
        return phpSrv == null ? ConfigurationFactory.getConfiguration().getPhpDomain() : phpSrv;
    }

    public void setPhpSrv(String phpSrv) {
        this.phpSrv = phpSrv;
    }

    public String getNodeSrv() {
        return nodeSrv == null ? ConfigurationFactory.getConfiguration().getNodeJsDomain() : nodeSrv;
    }

    public void setNodeSrv(String nodeSrv) {
        this.nodeSrv = nodeSrv;
    }

    public String getUploadSrv() {
        return uploadSrv == null ? ConfigurationFactory.getConfiguration().getUploadDomain() : uploadSrv;
    }

    public void setUploadSrv(String uploadSrv) {
        this.uploadSrv = uploadSrv;
    }

    public String getVcmServerUrl() {
        return vcmServerUrl == null ? ConfigurationFactory.getConfiguration().gerVcmDomain() : vcmServerUrl;
    }

    public void setVcmServerUrl(String vcmServerUrl) {
        this.vcmServerUrl = vcmServerUrl;
    }

    public String getServerUrl() {
        return serverUrl == null ? ConfigurationFactory.getConfiguration().getRootDomain() : serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
}
