/*
 * Stand-in for com.umeng.socialize.sso.SinaSsoHandler (umeng social SDK, not served).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5650);
    }
}
