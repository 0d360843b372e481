/*
 * Binds a ChatActivity, a ChatMessage and a NetRequest into an UploadCallback that sends each
 * UploadStatus, after the message and request, to _lambda$seNetRequestsMessage$163.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.UploadCallback;
import com.alvotro.vcloud.ui.data.UploadStatus;

final class ChatActivity$$Lambda$18 implements UploadCallback {
    private final ChatActivity arg$1;
    private final ChatMessage arg$2;
    private final NetRequest arg$3;

    private ChatActivity$$Lambda$18(ChatActivity chatActivity, ChatMessage chatMessage, NetRequest netRequest) {
        this.arg$1 = chatActivity;
        this.arg$2 = chatMessage;
        this.arg$3 = netRequest;
    }

    private static UploadCallback get$Lambda(ChatActivity chatActivity, ChatMessage chatMessage, NetRequest netRequest) {
        return new ChatActivity$$Lambda$18(chatActivity, chatMessage, netRequest);
    }

    public static UploadCallback lambdaFactory$(ChatActivity chatActivity, ChatMessage chatMessage, NetRequest netRequest) {
        return new ChatActivity$$Lambda$18(chatActivity, chatMessage, netRequest);
    }

    /**
     * Repeated calls all carry the same captured message and request; only the UploadStatus
     * argument changes from one call to the next.
     */
    public void call(UploadStatus uploadStatus) {
        this.arg$1._lambda$seNetRequestsMessage$163(this.arg$2, this.arg$3, uploadStatus);
    }
}
