/*
 * Captures a JavascriptInterfaceObject and a group id, then on run hands that id to the owner's
 * _lambda$deleteGroup$61, so the call can be deferred to whoever executes the Runnable.
 */
package com.alvotro.jsi;

final class DeleteGroupRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    /**
     * Stored as given, without checks, so a null id reaches the owner's method unchanged.
     */
    private final String                    groupId;

    private DeleteGroupRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new DeleteGroupRunnable(owner, groupId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new DeleteGroupRunnable(owner, groupId);
    }

    public void run() {

        owner._lambda$deleteGroup$61(groupId);
    }
}
