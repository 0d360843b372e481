/*
 * Wraps one JavascriptInterfaceObject so that its _lambda$back$45 method can be run later through
 * the Runnable interface.
 */
package com.alvotro.jsi;

final class BackInstanceRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;

    private BackInstanceRunnable(JavascriptInterfaceObject owner) {

        this.owner = owner;
    }

    private static Runnable create(JavascriptInterfaceObject owner) {

        return new BackInstanceRunnable(owner);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner) {

        return new BackInstanceRunnable(owner);
    }

    /**
     * A null owner passed at construction is not caught there and only fails here, as a
     * NullPointerException.
     */
    public void run() {

        owner._lambda$back$45();
    }
}
