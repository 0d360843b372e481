/*
 * Stores a group id with a JavascriptInterfaceObject and, when run, hands it to
 * _lambda$NativeAddLatestGroup$59.
 */
package com.alvotro.jsi;

final class NativeAddLatestGroupRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;

    private NativeAddLatestGroupRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new NativeAddLatestGroupRunnable(owner, groupId);
    }

    /**
     * Public factory; running the returned object twice calls the owner's method twice with the
     * same id.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new NativeAddLatestGroupRunnable(owner, groupId);
    }

    public void run() {

        owner._lambda$NativeAddLatestGroup$59(groupId);
    }
}
