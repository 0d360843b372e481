/*
 * Wraps a call to the static _lambda$back$48 with one stored int. No JavascriptInterfaceObject is
 * captured, and run() calls the class method directly.
 */
package com.alvotro.jsi;

final class JavascriptInterfaceObject$$Lambda$5 implements Runnable {
    /**
     * Copied at construction, so later changes to the caller's variable do not reach run().
     */
    private final int value;

    private JavascriptInterfaceObject$$Lambda$5(int value) {
        this.value = value;
    }

    private static Runnable get$Lambda(int value) {
        return new JavascriptInterfaceObject$$Lambda$5(value);
    }

    public static Runnable lambdaFactory$(int value) {
        return new JavascriptInterfaceObject$$Lambda$5(value);
    }

    @Override
    public void run() {
        JavascriptInterfaceObject._lambda$back$48(this.value);
    }
}
