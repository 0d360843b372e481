/*
 * Holds a WebPageActivity and, when run, passes it to the static
 * JavascriptInterfaceObject._lambda$back$46; it differs from BackActivityRunnable only in the
 * target method.
 */
package com.alvotro.jsi;

import com.alvotro.ui.activity.WebPageActivity;

final class BackWithActivityRunnable implements Runnable {

    private final WebPageActivity activity;

    private BackWithActivityRunnable(WebPageActivity activity) {

        this.activity = activity;
    }

    private static Runnable create(WebPageActivity activity) {

        return new BackWithActivityRunnable(activity);
    }

    /**
     * Each call returns a new instance, and nothing is cached or shared between instances.
     */
    public static Runnable lambdaFactory$(WebPageActivity activity) {

        return new BackWithActivityRunnable(activity);
    }

    public void run() {

        JavascriptInterfaceObject._lambda$back$46(activity);
    }
}
