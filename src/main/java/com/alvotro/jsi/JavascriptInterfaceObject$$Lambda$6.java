/*
 * Binds a JavascriptInterfaceObject into a Runnable whose run() calls the object's no-argument
 * _lambda$back$49 method, so the call can be made later by whoever receives the Runnable.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$6 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;

    private JavascriptInterfaceObject$$Lambda$6(JavascriptInterfaceObject javascriptInterfaceObject) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject) {
        return new JavascriptInterfaceObject$$Lambda$6(javascriptInterfaceObject);
    }

    /**
     * Returns a new instance per call, even for the same target.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject) {
        return new JavascriptInterfaceObject$$Lambda$6(javascriptInterfaceObject);
    }

    @Override
    public void run() {
        // A null target makes this line throw NullPointerException.
        this.javascriptInterfaceObject._lambda$back$49();
    }
}
