/*
 * Stores two strings with a JavascriptInterfaceObject and, on run, passes them to
 * _lambda$getGroupInfo$54, so the call happens whenever the Runnable is executed.
 */
package com.alvotro.jsi;

final class GetGroupInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    first;
    private final String                    second;

    private GetGroupInfoRunnable(JavascriptInterfaceObject owner, String first, String second) {

        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String first, String second) {

        return new GetGroupInfoRunnable(owner, first, second);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String first, String second) {

        return new GetGroupInfoRunnable(owner, first, second);
    }

    public void run() {

        // Order matters: first and second reach the owner's method in the order they were given to
        // lambdaFactory$, so swapping the arguments there swaps them here, and the compiler cannot
        // catch it.
        owner._lambda$getGroupInfo$54(first, second);
    }
}
