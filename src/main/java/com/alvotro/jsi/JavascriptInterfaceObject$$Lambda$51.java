package com.alvotro.jsi;

import com.alvotro.njs.Message;

/**
 * Captures a JavascriptInterfaceObject, a string, an Object and a Message, and on run() passes the
 * last three to _lambda$null$75 on that object, so the whole call can be handed on as a Runnable.
 */
final class JavascriptInterfaceObject$$Lambda$51 implements Runnable {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    private final String str;
    private final Object obj;
    /**
     * Stored by reference. If the Message changes before run(), the call sees the changed state.
     */
    private final Message message;

    private JavascriptInterfaceObject$$Lambda$51(JavascriptInterfaceObject javascriptInterfaceObject, String str, Object obj, Message message) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
        this.obj = obj;
        this.message = message;
    }

    private static Runnable get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str, Object obj, Message message) {
        return new JavascriptInterfaceObject$$Lambda$51(javascriptInterfaceObject, str, obj, message);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str, Object obj, Message message) {
        // Each call returns a new instance holding exactly these four references.
        return new JavascriptInterfaceObject$$Lambda$51(javascriptInterfaceObject, str, obj, message);
    }

    @Override
    public void run() {
        // Argument order is string, object, message, the same as in the factory.
        this.javascriptInterfaceObject._lambda$null$75(this.str, this.obj, this.message);
    }
}
