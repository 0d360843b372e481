/*
 * Wraps a call to _lambda$deleteAllMessages$81 on a JavascriptInterfaceObject as a Runnable. The
 * target object and one string are held so the call can happen later, whenever the receiver of the
 * Runnable invokes run().
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$33 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;

    private JavascriptInterfaceObject$$Lambda$33(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$33(javascriptInterfaceObject, str);
    }

    /**
     * Each call returns a new instance. The constructor is private, so this method is the way in
     * from outside the class.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$33(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        // The stored string is passed through unchanged, with no check for null or empty.
        this.javascriptInterfaceObject._lambda$deleteAllMessages$81(this.str);
    }
}
