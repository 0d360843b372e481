/*
 * Holds two parsed result fields, an integer return code and a server string, with a getter and
 * setter for each.
 */
package com.alvotro.vcloud.vmsg.bean;

public class MsgResult {
    private int returncode;

    public String getVcmserver() {
        return vcmserver;
    }

    public void setVcmserver(String vcmserver) {
        this.vcmserver = vcmserver;
    }

    private String vcmserver;

    public int getReturncode() {
        return returncode;
    }

    public void setReturncode(int returncode) {
        this.returncode = returncode;
    }
}
