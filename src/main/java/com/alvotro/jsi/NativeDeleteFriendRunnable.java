/*
 * Binds a user id to a JavascriptInterfaceObject and, when run, forwards it to
 * _lambda$NativeDeleteFriend$73, so the call can take place later.
 */
package com.alvotro.jsi;

final class NativeDeleteFriendRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    /**
     * Final once set, so the id passed to the factory is exactly the one run delivers.
     */
    private final String                    userId;

    private NativeDeleteFriendRunnable(JavascriptInterfaceObject owner, String userId) {

        this.owner = owner;
        this.userId = userId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId) {

        return new NativeDeleteFriendRunnable(owner, userId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId) {

        return new NativeDeleteFriendRunnable(owner, userId);
    }

    public void run() {

        owner._lambda$NativeDeleteFriend$73(userId);
    }
}
