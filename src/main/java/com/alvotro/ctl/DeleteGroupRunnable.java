/*
 * Runnable that holds a GroupDataController and a long, and when run passes that long to the
 * controller's _lambda$deleteGroup$27 method.
 */
package com.alvotro.ctl;

final class DeleteGroupRunnable implements Runnable {
    private final GroupDataController arg$1;
    private final long arg$2;

    private DeleteGroupRunnable(GroupDataController groupDataController, long j) {
        this.arg$1 = groupDataController;
        this.arg$2 = j;
    }

    private static Runnable get$Lambda(GroupDataController groupDataController, long j) {
        return new DeleteGroupRunnable(groupDataController, j);
    }

    /**
     * Builds a new instance on each call because the captured long differs from call to call.
     */
    public static Runnable lambdaFactory$(GroupDataController groupDataController, long j) {
        return new DeleteGroupRunnable(groupDataController, j);
    }

    public void run() {
        this.arg$1._lambda$deleteGroup$27(this.arg$2);
    }
}
