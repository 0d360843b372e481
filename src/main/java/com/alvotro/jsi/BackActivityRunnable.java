/*
 * Defers a call to the static JavascriptInterfaceObject._lambda$back$44 for one WebPageActivity,
 * which is held from construction until run executes it.
 */
package com.alvotro.jsi;

import com.alvotro.ui.activity.WebPageActivity;

final class BackActivityRunnable implements Runnable {

    private final WebPageActivity activity;

    private BackActivityRunnable(WebPageActivity activity) {

        this.activity = activity;
    }

    private static Runnable create(WebPageActivity activity) {

        return new BackActivityRunnable(activity);
    }

    public static Runnable lambdaFactory$(WebPageActivity activity) {

        return new BackActivityRunnable(activity);
    }

    /**
     * The activity goes to a static method, so no JavascriptInterfaceObject instance is needed or
     * held here.
     */
    public void run() {

        JavascriptInterfaceObject._lambda$back$44(activity);
    }
}
