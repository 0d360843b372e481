/*
 * Packages a ChatActivity, an int, a ChatMessage and an UploadStatus into a Runnable; run passes
 * the three values in stored order to _lambda$null$156.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.vcloud.ui.data.UploadStatus;

final class ChatActivity$$Lambda$21 implements Runnable {
    private final ChatActivity arg$1;
    private final int arg$2;
    private final ChatMessage arg$3;
    private final UploadStatus arg$4;

    private ChatActivity$$Lambda$21(ChatActivity chatActivity, int i, ChatMessage chatMessage, UploadStatus uploadStatus) {
        this.arg$1 = chatActivity;
        this.arg$2 = i;
        this.arg$3 = chatMessage;
        this.arg$4 = uploadStatus;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, int i, ChatMessage chatMessage, UploadStatus uploadStatus) {
        return new ChatActivity$$Lambda$21(chatActivity, i, chatMessage, uploadStatus);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, int i, ChatMessage chatMessage, UploadStatus uploadStatus) {
        return new ChatActivity$$Lambda$21(chatActivity, i, chatMessage, uploadStatus);
    }

    public void run() {
        // The order matches the constructor: int, then message, then status; the factory signature
        // is the only place that order is set, so callers must pass the values the same way.
        this.arg$1._lambda$null$156(this.arg$2, this.arg$3, this.arg$4);
    }
}
