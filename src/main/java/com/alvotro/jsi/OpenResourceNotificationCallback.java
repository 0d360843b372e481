/*
 * Implements the njs Callback for one JavascriptInterfaceObject and user id, forwarding each
 * call's result and Message to _lambda$openResourceNotification$76, with that id first.
 */
package com.alvotro.jsi;

import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class OpenResourceNotificationCallback implements Callback {

    private final JavascriptInterfaceObject owner;
    /**
     * Fixed at construction, so every call on this instance reports the same id; it differs from
     * OpenResourceNotificationAltCallback only in the target method.
     */
    private final String                    userId;

    private OpenResourceNotificationCallback(JavascriptInterfaceObject owner, String userId) {

        this.owner = owner;
        this.userId = userId;
    }

    private static Callback create(JavascriptInterfaceObject owner, String userId) {

        return new OpenResourceNotificationCallback(owner, userId);
    }

    public static Callback lambdaFactory$(JavascriptInterfaceObject owner, String userId) {

        return new OpenResourceNotificationCallback(owner, userId);
    }

    public void call(Object result, Message message) {

        owner._lambda$openResourceNotification$76(userId, result, message);
    }
}
