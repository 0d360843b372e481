/*
 * Pairs a group id with a GroupMember for one JavascriptInterfaceObject and, when run, forwards
 * both to _lambda$getGroupMemberInfo$57.
 */
package com.alvotro.jsi;

import com.alvotro.entity.GroupMember;

final class GetGroupMemberInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;
    /**
     * Kept by reference rather than copied, so the owner receives the same GroupMember object that
     * the factory was given, including any later changes to it.
     */
    private final GroupMember               member;

    private GetGroupMemberInfoRunnable(JavascriptInterfaceObject owner, String groupId,
                                       GroupMember member) {

        this.owner = owner;
        this.groupId = groupId;
        this.member = member;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId, GroupMember
            member) {

        return new GetGroupMemberInfoRunnable(owner, groupId, member);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId, GroupMember
            member) {

        return new GetGroupMemberInfoRunnable(owner, groupId, member);
    }

    public void run() {

        // Throws NullPointerException if the owner was null; a null groupId or member passes
        // through unchecked.
        owner._lambda$getGroupMemberInfo$57(groupId, member);
    }
}
