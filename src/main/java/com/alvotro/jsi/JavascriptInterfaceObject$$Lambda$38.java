/*
 * Captures a JavascriptInterfaceObject and a string, and forwards the string to
 * _lambda$addGroupMember$86 on that object each time run() is called.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$38 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    /**
     * Stored as passed, with no check for null or empty. The target method receives exactly this
     * value.
     */
    private final String str;

    private JavascriptInterfaceObject$$Lambda$38(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$38(javascriptInterfaceObject, str);
    }

    /**
     * A new object is created per call, even for identical arguments.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$38(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        this.javascriptInterfaceObject._lambda$addGroupMember$86(this.str);
    }
}
