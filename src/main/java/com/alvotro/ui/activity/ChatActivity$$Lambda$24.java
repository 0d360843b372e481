/*
 * Packages a ChatActivity, an UploadStatus and a ChatMessage into a Runnable whose run hands the
 * status and the message, in that order, to _lambda$null$159.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.vcloud.ui.data.UploadStatus;

final class ChatActivity$$Lambda$24 implements Runnable {
    private final ChatActivity arg$1;
    /**
     * Here the status comes before the message, unlike the Runnables for _lambda$null$156 and
     * _lambda$null$161, which put the message first; keep the factory arguments in this order.
     */
    private final UploadStatus arg$2;
    private final ChatMessage arg$3;

    private ChatActivity$$Lambda$24(ChatActivity chatActivity, UploadStatus uploadStatus, ChatMessage chatMessage) {
        this.arg$1 = chatActivity;
        this.arg$2 = uploadStatus;
        this.arg$3 = chatMessage;
    }

    private static Runnable get$Lambda(ChatActivity chatActivity, UploadStatus uploadStatus, ChatMessage chatMessage) {
        return new ChatActivity$$Lambda$24(chatActivity, uploadStatus, chatMessage);
    }

    public static Runnable lambdaFactory$(ChatActivity chatActivity, UploadStatus uploadStatus, ChatMessage chatMessage) {
        return new ChatActivity$$Lambda$24(chatActivity, uploadStatus, chatMessage);
    }

    public void run() {
        this.arg$1._lambda$null$159(this.arg$2, this.arg$3);
    }
}
