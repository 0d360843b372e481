/*
 * Network Callback that holds a controller, a long, a GroupMemberDao and the controller's own
 * GroupMembersWithKeysCallback, then forwards them with each reply's error object and Message to
 * _lambda$getGroupMembersWithKeys$43.
 */
package com.alvotro.ctl;

import com.alvotro.dao.GroupMemberDao;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class GroupMembersWithKeysCallback implements Callback {
    private final GroupDataController arg$1;
    private final GroupMemberDao arg$2;
    private final GroupDataController.GroupMembersWithKeysCallback arg$3;
    private final long arg$4;

    /**
     * j arrives second but is stored last as arg$4; call() passes it first, followed by the dao
     * and the callback, so any reordering here must keep that mapping.
     */
    private GroupMembersWithKeysCallback(GroupDataController groupDataController, long j, GroupMemberDao groupMemberDao, GroupDataController.GroupMembersWithKeysCallback groupMembersWithKeysCallback) {
        this.arg$1 = groupDataController;
        this.arg$2 = groupMemberDao;
        this.arg$3 = groupMembersWithKeysCallback;
        this.arg$4 = j;
    }

    private static Callback get$Lambda(GroupDataController groupDataController, long j, GroupMemberDao groupMemberDao, GroupDataController.GroupMembersWithKeysCallback groupMembersWithKeysCallback) {
        return new GroupMembersWithKeysCallback(groupDataController, j, groupMemberDao, groupMembersWithKeysCallback);
    }

    public static Callback lambdaFactory$(GroupDataController groupDataController, long j, GroupMemberDao groupMemberDao, GroupDataController.GroupMembersWithKeysCallback groupMembersWithKeysCallback) {
        return new GroupMembersWithKeysCallback(groupDataController, j, groupMemberDao, groupMembersWithKeysCallback);
    }

    public void call(Object obj, Message message) {
        this.arg$1._lambda$getGroupMembersWithKeys$43(this.arg$4, this.arg$2, this.arg$3, obj, message);
    }
}
