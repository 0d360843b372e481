/*
 * Binds a user id and a boolean to a JavascriptInterfaceObject and, on run, forwards both to
 * _lambda$NativeAddFriend$70.
 */
package com.alvotro.jsi;

final class NativeAddFriendRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;
    /**
     * A primitive, so its value is copied at construction and cannot be null; later changes to the
     * caller's variable do not reach run.
     */
    private final boolean                   flag;

    private NativeAddFriendRunnable(JavascriptInterfaceObject owner, String userId, boolean flag) {

        this.owner = owner;
        this.userId = userId;
        this.flag = flag;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId, boolean flag) {

        return new NativeAddFriendRunnable(owner, userId, flag);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId, boolean flag) {

        return new NativeAddFriendRunnable(owner, userId, flag);
    }

    public void run() {

        owner._lambda$NativeAddFriend$70(userId, flag);
    }
}
