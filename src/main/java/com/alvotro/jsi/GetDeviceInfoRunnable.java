/*
 * Binds a user id and an AlvotroInfo to a JavascriptInterfaceObject and, when run, forwards both
 * in that order to _lambda$getDeviceInfo$80.
 */
package com.alvotro.jsi;

import com.alvotro.vcloud.ui.data.AlvotroInfo;

final class GetDeviceInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;
    /**
     * Held by reference, so any changes made to this object before run are what the owner sees.
     */
    private final AlvotroInfo                info;

    private GetDeviceInfoRunnable(JavascriptInterfaceObject owner, String userId, AlvotroInfo info) {

        this.owner = owner;
        this.userId = userId;
        this.info = info;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId, AlvotroInfo
            info) {

        return new GetDeviceInfoRunnable(owner, userId, info);
    }

    /**
     * Public factory that builds a fresh instance on each call, keeping the arguments in
     * constructor order.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId, AlvotroInfo
            info) {

        return new GetDeviceInfoRunnable(owner, userId, info);
    }

    public void run() {

        owner._lambda$getDeviceInfo$80(userId, info);
    }
}
