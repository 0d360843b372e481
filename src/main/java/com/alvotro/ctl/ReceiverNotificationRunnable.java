/*
 * Runnable that holds a controller and a Group, and when run hands the group to the controller's
 * _lambda$dealReceiverNotificationResult$33.
 */
package com.alvotro.ctl;

import com.alvotro.entity.Group;

final class ReceiverNotificationRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final Group arg$2;

    private ReceiverNotificationRunnable(GroupDataController groupDataController, Group group) {
        this.arg$1 = groupDataController;
        this.arg$2 = group;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, Group group) {
        return new ReceiverNotificationRunnable(groupDataController, group);
    }

    /**
     * The Group is captured when the runnable is built, so a later run sees that object as it was
     * passed in.
     */
    public static Runnable lambdaFactory$(GroupDataController groupDataController, Group group) {
        return new ReceiverNotificationRunnable(groupDataController, group);
    }

    public void run() {
        this.arg$1._lambda$dealReceiverNotificationResult$33(this.arg$2);
    }
}
