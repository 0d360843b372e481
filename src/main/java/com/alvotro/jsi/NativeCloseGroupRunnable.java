/*
 * Captures a group id for a JavascriptInterfaceObject and, on run, passes it to
 * _lambda$NativeCloseGroup$60.
 */
package com.alvotro.jsi;

final class NativeCloseGroupRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;

    private NativeCloseGroupRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new NativeCloseGroupRunnable(owner, groupId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new NativeCloseGroupRunnable(owner, groupId);
    }

    /**
     * No state changes here, so calling run again simply repeats the same call with the same id.
     */
    public void run() {

        owner._lambda$NativeCloseGroup$60(groupId);
    }
}
