/*
 * Holds a JavascriptInterfaceObject, a string and a boolean, and on run() passes the string and
 * boolean to _lambda$updateRemark$96 on that object as a deferred call.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$48 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;
    /**
     * A primitive copied at construction, so run() sees the value given to lambdaFactory$,
     * whatever the caller's variable holds later.
     */
    private final boolean flag;

    private JavascriptInterfaceObject$$Lambda$48(JavascriptInterfaceObject javascriptInterfaceObject, String str, boolean flag) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
        this.flag = flag;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str, boolean flag) {
        return new JavascriptInterfaceObject$$Lambda$48(javascriptInterfaceObject, str, flag);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str, boolean flag) {
        return new JavascriptInterfaceObject$$Lambda$48(javascriptInterfaceObject, str, flag);
    }

    @Override
    public void run() {
        // The string is forwarded unchanged, with no check for null.
        this.javascriptInterfaceObject._lambda$updateRemark$96(this.str, this.flag);
    }
}
