/*
 * Captures a user id and a fastjson JSONObject for a JavascriptInterfaceObject and, when run,
 * passes both to _lambda$NativeGetContacts$74.
 */
package com.alvotro.jsi;

import com.alibaba.fastjson.JSONObject;

final class NativeGetContactsRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;
    /**
     * The same JSONObject instance that was given to the factory; keys put into it before run are
     * seen by the owner, since nothing here copies it.
     */
    private final JSONObject                json;

    private NativeGetContactsRunnable(JavascriptInterfaceObject owner, String userId, JSONObject
            json) {

        this.owner = owner;
        this.userId = userId;
        this.json = json;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId, JSONObject json) {

        return new NativeGetContactsRunnable(owner, userId, json);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId, JSONObject json) {

        return new NativeGetContactsRunnable(owner, userId, json);
    }

    public void run() {

        owner._lambda$NativeGetContacts$74(userId, json);
    }
}
