/*
 * Defers a call to _lambda$updateMainDiscoverView$91. The target object and one string are fixed
 * when lambdaFactory$ runs, and run() forwards that string to the object.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$43 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    /**
     * Final and stored as passed, so every run() sends the same value.
     */
    private final String str;

    private JavascriptInterfaceObject$$Lambda$43(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$43(javascriptInterfaceObject, str);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$43(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        // Running the Runnable twice makes two calls with identical arguments.
        this.javascriptInterfaceObject._lambda$updateMainDiscoverView$91(this.str);
    }
}
