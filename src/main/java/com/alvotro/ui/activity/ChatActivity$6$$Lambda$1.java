package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;

/**
 * Runnable posted through the activity's handler to run refresh's follow-up step for one message,
 * carrying the uploaded and total sizes and the message itself.
 */
final /* synthetic */ class ChatActivity$6$$Lambda$1 implements Runnable {
    private final ChatActivity$6 arg$1;
    private final long arg$2;
    private final long arg$3;
    private final ChatMessage arg$4;

    private ChatActivity$6$$Lambda$1(ChatActivity$6 outer, long uploadedSize, long totalSize, ChatMessage chatMessage) {
        this.arg$1 = outer;
        this.arg$2 = uploadedSize;
        this.arg$3 = totalSize;
        this.arg$4 = chatMessage;
    }

    private static Runnable get$Lambda(ChatActivity$6 outer, long uploadedSize, long totalSize, ChatMessage chatMessage) {
        return new ChatActivity$6$$Lambda$1(outer, uploadedSize, totalSize, chatMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity$6 outer, long uploadedSize, long totalSize, ChatMessage chatMessage) {
        return new ChatActivity$6$$Lambda$1(outer, uploadedSize, totalSize, chatMessage);
    }

    public void run() {
        // Argument order passed through: uploaded size, total size, then the message.
        this.arg$1.updateSendProgress(this.arg$2, this.arg$3, this.arg$4);
    }
}
