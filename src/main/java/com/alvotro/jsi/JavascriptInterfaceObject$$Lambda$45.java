/*
 * Holds a JavascriptInterfaceObject and two strings, and on run() passes both strings to
 * _lambda$getRemark$93 on that object as a deferred call.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$45 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;
    /**
     * The two strings keep their positions: the factory's second parameter becomes the call's
     * first argument and the third becomes the second, so swapping them at the factory swaps them
     * in the call.
     */
    private final String str2;

    private JavascriptInterfaceObject$$Lambda$45(JavascriptInterfaceObject javascriptInterfaceObject, String str, String str2) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
        this.str2 = str2;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str, String str2) {
        return new JavascriptInterfaceObject$$Lambda$45(javascriptInterfaceObject, str, str2);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str, String str2) {
        return new JavascriptInterfaceObject$$Lambda$45(javascriptInterfaceObject, str, str2);
    }

    @Override
    public void run() {
        // Neither string is checked for null or empty here.
        this.javascriptInterfaceObject._lambda$getRemark$93(this.str, this.str2);
    }
}
