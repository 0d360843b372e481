/*
 * Runnable that holds a controller and a Group, and when run passes the group to the controller's
 * _lambda$openGroup$29.
 */
package com.alvotro.ctl;

import com.alvotro.entity.Group;

final class OpenGroupRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final Group arg$2;

    private OpenGroupRunnable(GroupDataController groupDataController, Group group) {
        this.arg$1 = groupDataController;
        this.arg$2 = group;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, Group group) {
        return new OpenGroupRunnable(groupDataController, group);
    }

    public static Runnable lambdaFactory$(GroupDataController groupDataController, Group group) {
        return new OpenGroupRunnable(groupDataController, group);
    }

    public void run() {
        this.arg$1._lambda$openGroup$29(this.arg$2);
    }
}
