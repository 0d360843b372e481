/*
 * Binds a ChatActivity and two ChatMessage values into a com.alvotro.njs.Callback whose call hands
 * both messages, then the object and Message it receives, to _lambda$sendImagePackageMessage$155.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;

final class ChatActivity$$Lambda$16 implements Callback {
    private final ChatActivity arg$1;
    private final ChatMessage arg$2;
    private final ChatMessage arg$3;

    private ChatActivity$$Lambda$16(ChatActivity chatActivity, ChatMessage chatMessage, ChatMessage chatMessage2) {
        this.arg$1 = chatActivity;
        this.arg$2 = chatMessage;
        this.arg$3 = chatMessage2;
    }

    private static Callback get$Lambda(ChatActivity chatActivity, ChatMessage chatMessage, ChatMessage chatMessage2) {
        return new ChatActivity$$Lambda$16(chatActivity, chatMessage, chatMessage2);
    }

    public static Callback lambdaFactory$(ChatActivity chatActivity, ChatMessage chatMessage, ChatMessage chatMessage2) {
        return new ChatActivity$$Lambda$16(chatActivity, chatMessage, chatMessage2);
    }

    /**
     * Every call reuses the same captured messages, so firing this callback more than once passes
     * the same two ChatMessage references each time.
     */
    public void call(Object obj, Message message) {
        this.arg$1._lambda$sendImagePackageMessage$155(this.arg$2, this.arg$3, obj, message);
    }
}
