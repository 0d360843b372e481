/*
 * Runnable that holds a GroupChatListener, a Group and a List, and when run passes all three to
 * the static _lambda$openGroup$30 method of GroupDataController.
 */
package com.alvotro.ctl;

import com.alvotro.entity.Group;

import java.util.List;

final class OpenGroupListenerRunnable implements Runnable {
    private final GroupDataController.GroupChatListener arg$1;
    private final Group arg$2;
    private final List arg$3;

    private OpenGroupListenerRunnable(GroupDataController.GroupChatListener groupChatListener, Group group, List list) {
        this.arg$1 = groupChatListener;
        this.arg$2 = group;
        this.arg$3 = list;
    }

    private static Runnable get$Lambda(GroupDataController.GroupChatListener groupChatListener, Group group, List list) {
        return new OpenGroupListenerRunnable(groupChatListener, group, list);
    }

    public static Runnable lambdaFactory$(GroupDataController.GroupChatListener groupChatListener, Group group, List list) {
        return new OpenGroupListenerRunnable(groupChatListener, group, list);
    }

    /**
     * The call is static, so no controller instance is held; the listener has to be captured up
     * front.
     */
    public void run() {
        GroupDataController._lambda$openGroup$30(this.arg$1, this.arg$2, this.arg$3);
    }
}
