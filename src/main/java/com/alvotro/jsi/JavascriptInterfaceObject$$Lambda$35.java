/*
 * Defers a call to _lambda$removeRemind$83 with one captured string. lambdaFactory$ stores the
 * target object and the string in final fields, and run() forwards the string to that object.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$35 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;

    private JavascriptInterfaceObject$$Lambda$35(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$35(javascriptInterfaceObject, str);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$35(javascriptInterfaceObject, str);
    }

    @Override
    public void run() {
        // Nothing is checked here, so a null target makes this line throw NullPointerException.
        this.javascriptInterfaceObject._lambda$removeRemind$83(this.str);
    }
}
