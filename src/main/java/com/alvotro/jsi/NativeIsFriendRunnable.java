/*
 * Binds a user id and a boolean to a JavascriptInterfaceObject and, on run, forwards them to
 * _lambda$NativeIsFriend$71.
 */
package com.alvotro.jsi;

final class NativeIsFriendRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;
    private final boolean                   flag;

    private NativeIsFriendRunnable(JavascriptInterfaceObject owner, String userId, boolean flag) {

        this.owner = owner;
        this.userId = userId;
        this.flag = flag;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId, boolean flag) {

        return new NativeIsFriendRunnable(owner, userId, flag);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId, boolean flag) {

        return new NativeIsFriendRunnable(owner, userId, flag);
    }

    /**
     * Same shape as NativeAddFriendRunnable but targets a different owner method, so choosing the
     * wrong class compiles yet runs the other method.
     */
    public void run() {

        owner._lambda$NativeIsFriend$71(userId, flag);
    }
}
