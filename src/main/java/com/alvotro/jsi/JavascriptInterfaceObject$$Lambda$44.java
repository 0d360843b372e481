package com.alvotro.jsi;

import java.util.List;

/**
 * Packages a JavascriptInterfaceObject, a string and a List into a Runnable. run() hands both
 * values to _lambda$getAllRemarks$92 on that object, so the call waits until the Runnable's
 * receiver invokes it.
 */
final class JavascriptInterfaceObject$$Lambda$44 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;
    /**
     * The reference is kept as passed, not copied, so any change made to the list before run() is
     * visible to the call.
     */
    private final List list;

    private JavascriptInterfaceObject$$Lambda$44(JavascriptInterfaceObject javascriptInterfaceObject, String str, List list) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
        this.list = list;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str, List list) {
        return new JavascriptInterfaceObject$$Lambda$44(javascriptInterfaceObject, str, list);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str, List list) {
        return new JavascriptInterfaceObject$$Lambda$44(javascriptInterfaceObject, str, list);
    }

    @Override
    public void run() {
        // The string goes first and the list second, as in the factory's parameters.
        this.javascriptInterfaceObject._lambda$getAllRemarks$92(this.str, this.list);
    }
}
