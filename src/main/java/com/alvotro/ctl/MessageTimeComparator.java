/*
 * Stateless Comparator for ChatMessage objects that defers to a static GroupDataController method
 * used when filtering live messages, and is shared as one instance.
 */
package com.alvotro.ctl;

import com.alvotro.entity.ChatMessage;

import java.util.Comparator;

final class MessageTimeComparator implements Comparator {
    private static final MessageTimeComparator instance = new MessageTimeComparator();

    private MessageTimeComparator() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    public int compare(Object obj, Object obj2) {
        return GroupDataController._lambda$filterLiveMessages$40((ChatMessage) obj, (ChatMessage) obj2);
    }
}
