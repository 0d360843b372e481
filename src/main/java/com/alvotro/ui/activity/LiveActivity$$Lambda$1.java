/*
 * A Runnable that holds one LiveActivity and, when run, calls that activity's _lambda$onCreate$230
 * method. Instances come from the two static factory methods.
 */
package com.alvotro.ui.activity;

final class LiveActivity$$Lambda$1 implements Runnable {
    private final LiveActivity arg$1;

    private LiveActivity$$Lambda$1(LiveActivity activity) {
        this.arg$1 = activity;
    }

    private static Runnable get$Lambda(LiveActivity activity) {
        return new LiveActivity$$Lambda$1(activity);
    }

    public static Runnable lambdaFactory$(LiveActivity activity) {
        return new LiveActivity$$Lambda$1(activity);
    }

    public void run() {
        this.arg$1._lambda$onCreate$230();
    }
}
