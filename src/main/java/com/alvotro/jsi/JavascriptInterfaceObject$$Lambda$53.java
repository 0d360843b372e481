package com.alvotro.jsi;

import java.util.List;

/**
 * Captures a JavascriptInterfaceObject, a string, an Object and a List, and on run() passes the
 * last three to _lambda$null$52 on that object as one deferred call.
 */
final class JavascriptInterfaceObject$$Lambda$53 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;
    private final Object obj;
    /**
     * The list reference is kept, not copied, so additions or removals made before run() are seen
     * by the call.
     */
    private final List list;

    private JavascriptInterfaceObject$$Lambda$53(JavascriptInterfaceObject javascriptInterfaceObject, String str, Object obj, List list) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
        this.obj = obj;
        this.list = list;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str, Object obj, List list) {
        return new JavascriptInterfaceObject$$Lambda$53(javascriptInterfaceObject, str, obj, list);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str, Object obj, List list) {
        // A new instance is created per call.
        return new JavascriptInterfaceObject$$Lambda$53(javascriptInterfaceObject, str, obj, list);
    }

    @Override
    public void run() {
        // Argument order is string, object, list, as given to the factory.
        this.javascriptInterfaceObject._lambda$null$52(this.str, this.obj, this.list);
    }
}
