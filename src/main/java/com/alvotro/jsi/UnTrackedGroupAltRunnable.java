/*
 * Captures a group id for a JavascriptInterfaceObject and, on run, hands it to
 * _lambda$unTrackedGroup$63.
 */
package com.alvotro.jsi;

final class UnTrackedGroupAltRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;

    private UnTrackedGroupAltRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new UnTrackedGroupAltRunnable(owner, groupId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new UnTrackedGroupAltRunnable(owner, groupId);
    }

    /**
     * Differs from UnTrackedGroupRunnable only in calling $63 instead of $62, so choosing the
     * wrong class runs the other owner method without any error.
     */
    public void run() {

        owner._lambda$unTrackedGroup$63(groupId);
    }
}
