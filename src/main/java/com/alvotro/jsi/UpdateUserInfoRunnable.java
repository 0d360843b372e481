/*
 * Captures two strings for a JavascriptInterfaceObject and, when run, forwards them to
 * _lambda$updateUserInfo$64.
 */
package com.alvotro.jsi;

final class UpdateUserInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    first;
    private final String                    second;

    private UpdateUserInfoRunnable(JavascriptInterfaceObject owner, String first, String second) {

        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String first, String second) {

        return new UpdateUserInfoRunnable(owner, first, second);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String first, String second) {

        return new UpdateUserInfoRunnable(owner, first, second);
    }

    /**
     * The strings go in the order they were given to lambdaFactory$; both are plain String, so
     * swapped arguments at the call site are not caught by the compiler.
     */
    public void run() {

        owner._lambda$updateUserInfo$64(first, second);
    }
}
