/*
 * Runnable posted by onSpeakingPermission that carries the canSpeak flag and, when run, passes it
 * to _lambda$onSpeakingPermission$147 to show the input area or the restriction notice.
 */
package com.alvotro.ui.activity;

final /* synthetic */ class ChatActivity$3$$Lambda$9 implements Runnable {
    private final ChatActivity$3 arg$1;
    private final boolean arg$2;

    private ChatActivity$3$$Lambda$9(ChatActivity$3 outer, boolean canSpeak) {
        this.arg$1 = outer;
        this.arg$2 = canSpeak;
    }

    private static Runnable get$Lambda(ChatActivity$3 outer, boolean canSpeak) {
        return new ChatActivity$3$$Lambda$9(outer, canSpeak);
    }

    public static Runnable lambdaFactory$(ChatActivity$3 outer, boolean canSpeak) {
        return new ChatActivity$3$$Lambda$9(outer, canSpeak);
    }

    public void run() {
        this.arg$1._lambda$onSpeakingPermission$147(this.arg$2);
    }
}
