/*
 * Holds a JavascriptInterfaceObject and a string, and on run() passes the string to the object's
 * _lambda$doLogin$84 method. The call can then be handed around as a Runnable and made later.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$36 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;

    private JavascriptInterfaceObject$$Lambda$36(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$36(javascriptInterfaceObject, str);
    }

    /**
     * Builds a fresh instance on every call. Both values are fixed once stored, because the fields
     * are final.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$36(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        this.javascriptInterfaceObject._lambda$doLogin$84(this.str);
    }
}
