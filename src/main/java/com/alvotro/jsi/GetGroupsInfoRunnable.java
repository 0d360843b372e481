/*
 * Holds a string and a raw List for a JavascriptInterfaceObject and, on run, hands both to
 * _lambda$getGroupsInfo$55.
 */
package com.alvotro.jsi;

import java.util.List;

final class GetGroupsInfoRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    first;
    /**
     * A raw List, so element types are not checked here; the same list instance reaches the owner,
     * including any changes made to it before run.
     */
    private final List                      second;

    private GetGroupsInfoRunnable(JavascriptInterfaceObject owner, String first, List second) {

        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String first, List second) {

        return new GetGroupsInfoRunnable(owner, first, second);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String first, List second) {

        return new GetGroupsInfoRunnable(owner, first, second);
    }

    public void run() {

        owner._lambda$getGroupsInfo$55(first, second);
    }
}
