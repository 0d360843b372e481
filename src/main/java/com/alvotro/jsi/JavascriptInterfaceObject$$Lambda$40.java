/*
 * Binds a JavascriptInterfaceObject into a Runnable whose run() calls the object's no-argument
 * _lambda$showImage$88 method, so the call can be made later by the Runnable's receiver.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$40 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;

    private JavascriptInterfaceObject$$Lambda$40(JavascriptInterfaceObject javascriptInterfaceObject) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject) {
        return new JavascriptInterfaceObject$$Lambda$40(javascriptInterfaceObject);
    }

    /**
     * Returns a new instance per call, even for the same target.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject) {
        return new JavascriptInterfaceObject$$Lambda$40(javascriptInterfaceObject);
    }

    @Override
    public void run() {
        // A null target makes this line throw NullPointerException.
        this.javascriptInterfaceObject._lambda$showImage$88();
    }
}
