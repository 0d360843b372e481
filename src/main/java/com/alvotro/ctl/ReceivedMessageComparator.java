/*
 * Stateless Comparator for ChatMessage objects used on received messages, delegating to a static
 * GroupDataController method through one shared instance.
 */
package com.alvotro.ctl;

import com.alvotro.entity.ChatMessage;

import java.util.Comparator;

final class ReceivedMessageComparator implements Comparator {
    private static final ReceivedMessageComparator instance = new ReceivedMessageComparator();

    private ReceivedMessageComparator() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    public int compare(Object obj, Object obj2) {
        return GroupDataController._lambda$dealReceivedMessages$32((ChatMessage) obj, (ChatMessage) obj2);
    }
}
