/*
 * Stores a group id with a JavascriptInterfaceObject and, when run, passes it to
 * _lambda$unTrackedGroup$62, deferring the call to whatever executes the Runnable.
 */
package com.alvotro.jsi;

final class UnTrackedGroupRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    /**
     * Final and unchecked, so a null id reaches the owner as null.
     */
    private final String                    groupId;

    private UnTrackedGroupRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new UnTrackedGroupRunnable(owner, groupId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new UnTrackedGroupRunnable(owner, groupId);
    }

    public void run() {

        owner._lambda$unTrackedGroup$62(groupId);
    }
}
