/*
 * Packages a ChatActivity, an int, a ChatMessage and an UploadStatus into a Runnable, so that run
 * can later call _lambda$null$161 with exactly those three values.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.vcloud.ui.data.UploadStatus;

final class ChatActivity$$Lambda$19 implements Runnable {
    private final ChatActivity arg$1;
    /**
     * The int is copied at construction, so run sees the value the factory received, whatever
     * changes later.
     */
    private final int arg$2;
    private final ChatMessage arg$3;
    private final UploadStatus arg$4;

    private ChatActivity$$Lambda$19(ChatActivity chatActivity, int i, ChatMessage chatMessage, UploadStatus uploadStatus) {
        this.arg$1 = chatActivity;
        this.arg$2 = i;
        this.arg$3 = chatMessage;
        this.arg$4 = uploadStatus;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, int i, ChatMessage chatMessage, UploadStatus uploadStatus) {
        return new ChatActivity$$Lambda$19(chatActivity, i, chatMessage, uploadStatus);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, int i, ChatMessage chatMessage, UploadStatus uploadStatus) {
        return new ChatActivity$$Lambda$19(chatActivity, i, chatMessage, uploadStatus);
    }

    public void run() {
        this.arg$1._lambda$null$161(this.arg$2, this.arg$3, this.arg$4);
    }
}
