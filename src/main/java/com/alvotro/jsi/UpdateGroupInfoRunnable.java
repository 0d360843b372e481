/*
 * Binds a group id to a JavascriptInterfaceObject and, on run, forwards it to
 * _lambda$updateGroupInfo$58.
 */
package com.alvotro.jsi;

final class UpdateGroupInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;

    private UpdateGroupInfoRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new UpdateGroupInfoRunnable(owner, groupId);
    }

    /**
     * Public factory; each call yields a new, independent instance holding the given owner and id.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new UpdateGroupInfoRunnable(owner, groupId);
    }

    /**
     * The only failure that can arise in this class is a NullPointerException when the owner is
     * null.
     */
    public void run() {

        owner._lambda$updateGroupInfo$58(groupId);
    }
}
