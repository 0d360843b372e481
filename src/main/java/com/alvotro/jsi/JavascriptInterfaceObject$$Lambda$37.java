/*
 * Turns a call to _lambda$updateIsNoDisturbing$85 on a given JavascriptInterfaceObject with a
 * given string into a Runnable, so whoever receives it decides when the call runs.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$37 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;

    /**
     * The constructor is private, so instances come only from the static factory methods in this
     * class.
     */
    private JavascriptInterfaceObject$$Lambda$37(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$37(javascriptInterfaceObject, str);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$37(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        // Each run() repeats the call with the same stored string, so running the Runnable twice
        // makes two calls.
        this.javascriptInterfaceObject._lambda$updateIsNoDisturbing$85(this.str);
    }
}
