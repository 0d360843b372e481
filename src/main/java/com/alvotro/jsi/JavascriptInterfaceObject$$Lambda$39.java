/*
 * Captures a JavascriptInterfaceObject and a string, and passes the string to
 * _lambda$delGroupMember$87 on that object whenever run() is called.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$39 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    /**
     * Stored as passed, with no check for null or empty. The target method receives exactly this
     * value.
     */
    private final String str;

    private JavascriptInterfaceObject$$Lambda$39(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$39(javascriptInterfaceObject, str);
    }

    /**
     * A new object is created per call, even for identical arguments.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$39(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        this.javascriptInterfaceObject._lambda$delGroupMember$87(this.str);
    }
}
