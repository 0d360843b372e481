package com.alvotro.jsi;

import java.util.List;

/**
 * Packages a JavascriptInterfaceObject, a string and a List into a Runnable. Its run() passes the
 * two values to _lambda$checkReminds$82 on that object, deferring the call until run() is invoked.
 */
final class JavascriptInterfaceObject$$Lambda$34 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;
    /**
     * The List reference is stored as passed, not copied, so changes made to that list before
     * run() are seen by the call.
     */
    private final List list;

    private JavascriptInterfaceObject$$Lambda$34(JavascriptInterfaceObject javascriptInterfaceObject, String str, List list) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
        this.list = list;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str, List list) {
        return new JavascriptInterfaceObject$$Lambda$34(javascriptInterfaceObject, str, list);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str, List list) {
        return new JavascriptInterfaceObject$$Lambda$34(javascriptInterfaceObject, str, list);
    }

    @Override
    public void run() {
        // The argument order is string first, then list, matching the factory's parameter order.
        this.javascriptInterfaceObject._lambda$checkReminds$82(this.str, this.list);
    }
}
