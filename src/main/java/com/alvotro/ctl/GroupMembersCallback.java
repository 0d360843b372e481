/*
 * Network Callback that holds a controller, a long, a GroupMemberDao and a
 * GetGroupMembersCallback. On each reply it passes them, along with the error object and Message,
 * to the controller's _lambda$getGroupMembers$41 method, where all the handling happens.
 */
package com.alvotro.ctl;

import com.alvotro.dao.GroupMemberDao;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class GroupMembersCallback implements Callback {
    private final GroupDataController arg$1;
    private final GroupDataController.GetGroupMembersCallback arg$2;
    private final GroupMemberDao arg$3;
    private final long arg$4;

    /**
     * The parameter order differs from the field order: j is stored as arg$4 and the caller's
     * callback as arg$2. call() restores the order the controller expects, which is long, dao,
     * callback.
     */
    private GroupMembersCallback(GroupDataController groupDataController, long j, GroupMemberDao groupMemberDao, GroupDataController.GetGroupMembersCallback getGroupMembersCallback) {
        this.arg$1 = groupDataController;
        this.arg$2 = getGroupMembersCallback;
        this.arg$3 = groupMemberDao;
        this.arg$4 = j;
    }

    private static Callback get$Lambda(GroupDataController groupDataController, long j, GroupMemberDao groupMemberDao, GroupDataController.GetGroupMembersCallback getGroupMembersCallback) {
        return new GroupMembersCallback(groupDataController, j, groupMemberDao, getGroupMembersCallback);
    }

    public static Callback lambdaFactory$(GroupDataController groupDataController, long j, GroupMemberDao groupMemberDao, GroupDataController.GetGroupMembersCallback getGroupMembersCallback) {
        return new GroupMembersCallback(groupDataController, j, groupMemberDao, getGroupMembersCallback);
    }

    public void call(Object obj, Message message) {
        this.arg$1._lambda$getGroupMembers$41(this.arg$4, this.arg$3, this.arg$2, obj, message);
    }
}
