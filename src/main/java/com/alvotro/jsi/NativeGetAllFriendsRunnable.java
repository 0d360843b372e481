/*
 * Holds a user id and a raw List with a JavascriptInterfaceObject and, on run, hands both to
 * _lambda$NativeGetAllFriends$72.
 */
package com.alvotro.jsi;

import java.util.List;

final class NativeGetAllFriendsRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;
    /**
     * The list reference is kept, not a copy, so elements added or removed before run are visible
     * to the owner; the raw type means element types go unchecked.
     */
    private final List                      friends;

    private NativeGetAllFriendsRunnable(JavascriptInterfaceObject owner, String userId, List
            friends) {

        this.owner = owner;
        this.userId = userId;
        this.friends = friends;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId, List friends) {

        return new NativeGetAllFriendsRunnable(owner, userId, friends);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId, List friends) {

        return new NativeGetAllFriendsRunnable(owner, userId, friends);
    }

    public void run() {

        owner._lambda$NativeGetAllFriends$72(userId, friends);
    }
}
