/*
 * Stateless Comparator for ChatMessage objects whose ordering comes entirely from a static method
 * on GroupDataController, so one shared instance can serve every sort.
 */
package com.alvotro.ctl;

import com.alvotro.entity.ChatMessage;

import java.util.Comparator;

final class ChatMessageComparator implements Comparator {
    private static final ChatMessageComparator instance = new ChatMessageComparator();

    private ChatMessageComparator() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    public int compare(Object obj, Object obj2) {
        return GroupDataController._lambda$null$38((ChatMessage) obj, (ChatMessage) obj2);
    }
}
