/*
 * Packages a ChatActivity, an njs Message and two ChatMessage values into a Runnable that passes
 * all three, in stored order, to _lambda$null$154.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Message;

final class ChatActivity$$Lambda$25 implements Runnable {
    private final ChatActivity arg$1;
    private final Message arg$2;
    private final ChatMessage arg$3;
    /**
     * arg$3 and arg$4 share a type, so only the order of the arguments given to lambdaFactory$
     * decides which message fills which parameter of _lambda$null$154; a swap would compile
     * without error.
     */
    private final ChatMessage arg$4;

    private ChatActivity$$Lambda$25(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2) {
        this.arg$1 = chatActivity;
        this.arg$2 = message;
        this.arg$3 = chatMessage;
        this.arg$4 = chatMessage2;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2) {
        return new ChatActivity$$Lambda$25(chatActivity, message, chatMessage, chatMessage2);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, Message message, ChatMessage chatMessage, ChatMessage chatMessage2) {
        return new ChatActivity$$Lambda$25(chatActivity, message, chatMessage, chatMessage2);
    }

    public void run() {
        this.arg$1._lambda$null$154(this.arg$2, this.arg$3, this.arg$4);
    }
}
