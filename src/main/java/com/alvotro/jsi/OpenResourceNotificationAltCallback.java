/*
 * Adapts the njs Callback interface to a JavascriptInterfaceObject: it captures a user id and,
 * when call fires, passes that id with the result and Message to
 * _lambda$openResourceNotification$78.
 */
package com.alvotro.jsi;

import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class OpenResourceNotificationAltCallback implements Callback {

    private final JavascriptInterfaceObject owner;
    private final String                    userId;

    private OpenResourceNotificationAltCallback(JavascriptInterfaceObject owner, String userId) {

        this.owner = owner;
        this.userId = userId;
    }

    private static Callback create(JavascriptInterfaceObject owner, String userId) {

        return new OpenResourceNotificationAltCallback(owner, userId);
    }

    public static Callback lambdaFactory$(JavascriptInterfaceObject owner, String userId) {

        return new OpenResourceNotificationAltCallback(owner, userId);
    }

    /**
     * Arguments are forwarded unchanged and in the order userId, result, message; nothing is
     * inspected or caught here.
     */
    public void call(Object result, Message message) {

        owner._lambda$openResourceNotification$78(userId, result, message);
    }
}
