/*
 * Implements the njs Callback for a JavascriptInterfaceObject with two captured strings; each call
 * forwards those strings plus the incoming result and Message to _lambda$updateNickname$66.
 */
package com.alvotro.jsi;

import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class UpdateNicknameCallback implements Callback {

    private final JavascriptInterfaceObject owner;
    private final String                    first;
    private final String                    second;

    private UpdateNicknameCallback(JavascriptInterfaceObject owner, String first, String second) {

        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    private static Callback create(JavascriptInterfaceObject owner, String first, String second) {

        return new UpdateNicknameCallback(owner, first, second);
    }

    public static Callback lambdaFactory$(JavascriptInterfaceObject owner, String first, String second) {

        return new UpdateNicknameCallback(owner, first, second);
    }

    /**
     * The owner receives first, second, result and message in that order, and first and second
     * keep the order given to lambdaFactory$.
     */
    public void call(Object result, Message message) {

        owner._lambda$updateNickname$66(first, second, result, message);
    }
}
