/*
 * Stand-in for com.umeng.socialize.exception.SocializeException (umeng social SDK, not served).
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    private final int mErrorCode;

    public SocializeException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
