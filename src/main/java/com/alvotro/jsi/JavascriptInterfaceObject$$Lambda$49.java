/*
 * Defers a call to the one-string _lambda$updateRemark$97, which is distinct from the two-argument
 * _lambda$updateRemark$96. run() forwards the captured string to the captured object.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$49 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;

    private JavascriptInterfaceObject$$Lambda$49(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$49(javascriptInterfaceObject, str);
    }

    /**
     * Each call creates a new instance, and its final fields fix both values.
     */
    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$49(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        // A null target makes this line throw NullPointerException.
        this.javascriptInterfaceObject._lambda$updateRemark$97(this.str);
    }
}
