/*
 * Captures a user id for a JavascriptInterfaceObject and, when run, passes it to
 * _lambda$getNetworkType$79, so the call waits until whatever executes the Runnable gets to it.
 */
package com.alvotro.jsi;

final class GetNetworkTypeRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;

    private GetNetworkTypeRunnable(JavascriptInterfaceObject owner, String userId) {

        this.owner = owner;
        this.userId = userId;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String userId) {

        return new GetNetworkTypeRunnable(owner, userId);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String userId) {

        return new GetNetworkTypeRunnable(owner, userId);
    }

    /**
     * Fails with NullPointerException only if the owner is null.
     */
    public void run() {

        owner._lambda$getNetworkType$79(userId);
    }
}
