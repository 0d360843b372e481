/*
 * Plain holder for two strings, filled by setters and read by getters. It does no decryption
 * itself.
 */
package com.alvotro.vcloud.vmsg.bean;

/**
 * Key material for decrypting pushed messages, as sent by the page: the AES key is SHA-256(sessionKey), iv is hex.
 */
public class CryptData {
    private String sessionKey;
    private String iv;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
