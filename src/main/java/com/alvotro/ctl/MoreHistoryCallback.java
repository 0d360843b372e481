/*
 * Bridges a network history fetch back into GroupDataController. It stores eleven values taken
 * when the fetch is set up. When the result arrives, it hands all of them, plus the error object
 * and the returned list, to _lambda$getMoreHistoryMessages$39.
 */
package com.alvotro.ctl;

import com.alvotro.dao.ChatMessageDao;
import com.alvotro.entity.ChatMessage;

import java.util.List;

final class MoreHistoryCallback implements GroupDataController.GetMessagesFromNetCallback {
    private final GroupDataController arg$1;
    private final long arg$10;
    private final ChatMessage arg$11;
    private final List arg$2;
    private final boolean arg$3;
    private final long arg$4;
    private final long arg$5;
    private final long arg$6;
    private final ChatMessageDao arg$7;
    private final ChatMessage arg$8;
    private final long arg$9;

    /**
     * arg$2 through arg$11 keep the constructor's parameter order, and call() passes them in that
     * same order. Adding or moving a parameter therefore has to change the constructor, both
     * factories, call() and the controller method's signature together.
     */
    private MoreHistoryCallback(GroupDataController groupDataController, List list, boolean z, long j, long j2, long j3, ChatMessageDao chatMessageDao, ChatMessage chatMessage, long j4, long j5, ChatMessage chatMessage2) {
        this.arg$1 = groupDataController;
        this.arg$2 = list;
        this.arg$3 = z;
        this.arg$4 = j;
        this.arg$5 = j2;
        this.arg$6 = j3;
        this.arg$7 = chatMessageDao;
        this.arg$8 = chatMessage;
        this.arg$9 = j4;
        this.arg$10 = j5;
        this.arg$11 = chatMessage2;
    }

    private static GroupDataController.GetMessagesFromNetCallback get$Lambda(GroupDataController groupDataController, List list, boolean z, long j, long j2, long j3, ChatMessageDao chatMessageDao, ChatMessage chatMessage, long j4, long j5, ChatMessage chatMessage2) {
        return new MoreHistoryCallback(groupDataController, list, z, j, j2, j3, chatMessageDao, chatMessage, j4, j5, chatMessage2);
    }

    public static GroupDataController.GetMessagesFromNetCallback lambdaFactory$(GroupDataController groupDataController, List list, boolean z, long j, long j2, long j3, ChatMessageDao chatMessageDao, ChatMessage chatMessage, long j4, long j5, ChatMessage chatMessage2) {
        return new MoreHistoryCallback(groupDataController, list, z, j, j2, j3, chatMessageDao, chatMessage, j4, j5, chatMessage2);
    }

    /**
     * The fetch result, obj and list, goes after all the stored values, as the last two arguments.
     */
    public void call(Object obj, List list) {
        this.arg$1._lambda$getMoreHistoryMessages$39(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, this.arg$8, this.arg$9, this.arg$10, this.arg$11, obj, list);
    }
}
