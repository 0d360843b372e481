/*
 * Holds a group id and an Exception for a JavascriptInterfaceObject and, on run, hands both to
 * _lambda$updateNickname$67, so the failure can be handled later by whatever executes the
 * Runnable.
 */
package com.alvotro.jsi;

final class UpdateNicknameErrorRunnable implements Runnable {

    private final JavascriptInterfaceObject owner;
    private final String                    groupId;
    /**
     * The exception object itself is kept, not rethrown or wrapped, and run passes it on as plain
     * data.
     */
    private final Exception                 exception;

    private UpdateNicknameErrorRunnable(JavascriptInterfaceObject owner, String groupId,
                                        Exception exception) {

        this.owner = owner;
        this.groupId = groupId;
        this.exception = exception;
    }

    private static Runnable create(JavascriptInterfaceObject owner, String groupId, Exception
            exception) {

        return new UpdateNicknameErrorRunnable(owner, groupId, exception);
    }

    public static Runnable lambdaFactory$(JavascriptInterfaceObject owner, String groupId, Exception
            exception) {

        return new UpdateNicknameErrorRunnable(owner, groupId, exception);
    }

    public void run() {

        owner._lambda$updateNickname$67(groupId, exception);
    }
}
