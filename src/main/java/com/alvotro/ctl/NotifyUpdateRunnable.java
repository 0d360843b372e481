/*
 * Runnable that holds a controller and an UpdateResult, and when run passes the result to
 * _lambda$callListener$35.
 */
package com.alvotro.ctl;

final class NotifyUpdateRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final GroupDataController.UpdateResult arg$2;

    private NotifyUpdateRunnable(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult) {
        this.arg$1 = groupDataController;
        this.arg$2 = updateResult;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult) {
        return new NotifyUpdateRunnable(groupDataController, updateResult);
    }

    public static Runnable lambdaFactory$(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult) {
        return new NotifyUpdateRunnable(groupDataController, updateResult);
    }

    /**
     * The target is $35; NotifyUpdateResultRunnable has the same fields but calls $36.
     */
    public void run() {
        this.arg$1._lambda$callListener$35(this.arg$2);
    }
}
