package com.alvotro.jsi;

import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

/**
 * Adapts a JavascriptInterfaceObject to the Callback interface. Only the target is stored, and
 * both arguments of call() come from whoever invokes the callback and are passed unchanged to
 * _lambda$logout$51.
 */
final class JavascriptInterfaceObject$$Lambda$8 implements Callback {
    private final JavascriptInterfaceObject javascriptInterfaceObject;

    private JavascriptInterfaceObject$$Lambda$8(JavascriptInterfaceObject javascriptInterfaceObject) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
    }

    private static Callback get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject) {
        return new JavascriptInterfaceObject$$Lambda$8(javascriptInterfaceObject);
    }

    /**
     * A new adapter is created per call.
     */
    public static Callback lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject) {
        return new JavascriptInterfaceObject$$Lambda$8(javascriptInterfaceObject);
    }

    @Override
    public void call(Object obj, Message message) {
        // The object and the Message go through in the order received, with no null checks.
        this.javascriptInterfaceObject._lambda$logout$51(obj, message);
    }
}
