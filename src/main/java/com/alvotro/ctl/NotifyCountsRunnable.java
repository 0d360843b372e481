/*
 * Runnable that holds a controller, a long and two ints, and when run passes them in that order to
 * the controller's _lambda$callListener$37.
 */
package com.alvotro.ctl;

final class NotifyCountsRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final long arg$2;
    private final int arg$3;
    private final int arg$4;

    private NotifyCountsRunnable(GroupDataController groupDataController, long j, int i, int i2) {
        this.arg$1 = groupDataController;
        this.arg$2 = j;
        this.arg$3 = i;
        this.arg$4 = i2;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, long j, int i, int i2) {
        return new NotifyCountsRunnable(groupDataController, j, i, i2);
    }

    /**
     * Each call returns a fresh instance that carries its own set of values.
     */
    public static Runnable lambdaFactory$(GroupDataController groupDataController, long j, int i, int i2) {
        return new NotifyCountsRunnable(groupDataController, j, i, i2);
    }

    public void run() {
        this.arg$1._lambda$callListener$37(this.arg$2, this.arg$3, this.arg$4);
    }
}
