/*
 * Runnable that holds a controller, an UpdateResult and an int, and when run passes the result and
 * the int to _lambda$callListener$34.
 */
package com.alvotro.ctl;

final class NotifyUpdateIndexedRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final GroupDataController.UpdateResult arg$2;
    private final int arg$3;

    /**
     * Field order matches parameter order, so arg$2 is the UpdateResult and arg$3 the int passed
     * on unchanged.
     */
    private NotifyUpdateIndexedRunnable(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult, int i) {
        this.arg$1 = groupDataController;
        this.arg$2 = updateResult;
        this.arg$3 = i;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult, int i) {
        return new NotifyUpdateIndexedRunnable(groupDataController, updateResult, i);
    }

    public static Runnable lambdaFactory$(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult, int i) {
        return new NotifyUpdateIndexedRunnable(groupDataController, updateResult, i);
    }

    public void run() {
        this.arg$1._lambda$callListener$34(this.arg$2, this.arg$3);
    }
}
