/*
 * Binds a ChatActivity, a ChatMessage and a NetRequest into an UploadCallback; each status
 * reported through call is forwarded with both captured values to
 * _lambda$sendImageOrVideoCallBack$160.
 */
package com.alvotro.ui.activity;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.UploadCallback;
import com.alvotro.vcloud.ui.data.UploadStatus;

final class ChatActivity$$Lambda$17 implements UploadCallback {
    private final ChatActivity arg$1;
    private final ChatMessage arg$2;
    /**
     * The request is kept by reference for the life of this callback, so it stays reachable as
     * long as the callback itself is held.
     */
    private final NetRequest arg$3;

    private ChatActivity$$Lambda$17(ChatActivity chatActivity, ChatMessage chatMessage, NetRequest netRequest) {
        this.arg$1 = chatActivity;
        this.arg$2 = chatMessage;
        this.arg$3 = netRequest;
    }

    private static UploadCallback get$Lambda(ChatActivity chatActivity, ChatMessage chatMessage, NetRequest netRequest) {
        return new ChatActivity$$Lambda$17(chatActivity, chatMessage, netRequest);
    }

    public static UploadCallback lambdaFactory$(ChatActivity chatActivity, ChatMessage chatMessage, NetRequest netRequest) {
        return new ChatActivity$$Lambda$17(chatActivity, chatMessage, netRequest);
    }

    /**
     * The status is passed last, after the captured message and request.
     */
    public void call(UploadStatus uploadStatus) {
        this.arg$1._lambda$sendImageOrVideoCallBack$160(this.arg$2, this.arg$3, uploadStatus);
    }
}
