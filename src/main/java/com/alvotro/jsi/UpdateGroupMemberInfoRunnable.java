/*
 * Captures a group id for a JavascriptInterfaceObject and, when run, passes it to
 * _lambda$updateGroupMemberInfo$56.
 */
package com.alvotro.jsi;

final class UpdateGroupMemberInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;

    private UpdateGroupMemberInfoRunnable(JavascriptInterfaceObject owner, String groupId) {

        this.owner = owner;
        this.groupId = groupId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId) {

        return new UpdateGroupMemberInfoRunnable(owner, groupId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId) {

        return new UpdateGroupMemberInfoRunnable(owner, groupId);
    }

    /**
     * Only the id is handed over, because this class holds no other data for the owner's method.
     */
    public void run() {

        owner._lambda$updateGroupMemberInfo$56(groupId);
    }
}
