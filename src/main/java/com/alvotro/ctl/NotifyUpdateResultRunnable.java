/*
 * Runnable that holds a controller and an UpdateResult, and when run passes the result to
 * _lambda$callListener$36.
 */
package com.alvotro.ctl;

final class NotifyUpdateResultRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final GroupDataController.UpdateResult arg$2;

    private NotifyUpdateResultRunnable(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult) {
        this.arg$1 = groupDataController;
        this.arg$2 = updateResult;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult) {
        return new NotifyUpdateResultRunnable(groupDataController, updateResult);
    }

    public static Runnable lambdaFactory$(GroupDataController groupDataController, GroupDataController.UpdateResult updateResult) {
        return new NotifyUpdateResultRunnable(groupDataController, updateResult);
    }

    /**
     * This has the same shape as NotifyUpdateRunnable but calls $36 rather than $35, so the two
     * are not interchangeable.
     */
    public void run() {
        this.arg$1._lambda$callListener$36(this.arg$2);
    }
}
