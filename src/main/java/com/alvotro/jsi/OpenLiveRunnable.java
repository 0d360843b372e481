/*
 * Wraps a JavascriptInterfaceObject so that its argument-free _lambda$openLive$68 can be run later
 * as a Runnable.
 */
package com.alvotro.jsi;

final class OpenLiveRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;

    private OpenLiveRunnable(JavascriptInterfaceObject owner) {

        this.owner = owner;
    }

    private static Runnable create(JavascriptInterfaceObject owner) {

        return new OpenLiveRunnable(owner);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner) {

        return new OpenLiveRunnable(owner);
    }

    /**
     * Throws NullPointerException here if the owner was null.
     */
    public void run() {

        owner._lambda$openLive$68();
    }
}
