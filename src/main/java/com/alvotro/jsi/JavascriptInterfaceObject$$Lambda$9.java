package com.alvotro.jsi;

import com.alvotro.ctl.GroupDataController;

import java.util.List;

/**
 * Adapts a JavascriptInterfaceObject and a stored string to
 * GroupDataController.GetGroupMembersCallback. When call() fires, the stored string is placed
 * before the callback's own Object and List, and all three go to _lambda$getGroupMembers$53.
 */
final class JavascriptInterfaceObject$$Lambda$9 implements GroupDataController.GetGroupMembersCallback {
    private final JavascriptInterfaceObject javascriptInterfaceObject;
    /**
     * Fixed at creation, so every callback from this instance carries the same string, whatever
     * the invoker passes.
     */
    private final String str;

    private JavascriptInterfaceObject$$Lambda$9(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        this.javascriptInterfaceObject = javascriptInterfaceObject;
        this.str = str;
    }

    private static GroupDataController.GetGroupMembersCallback get$Lambda(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$9(javascriptInterfaceObject, str);
    }

    public static GroupDataController.GetGroupMembersCallback lambdaFactory$(JavascriptInterfaceObject javascriptInterfaceObject, String str) {
        return new JavascriptInterfaceObject$$Lambda$9(javascriptInterfaceObject, str);
    }

    @Override
    public void call(Object obj, List list) {
        // The List is forwarded as received, not copied. For example, call(o, members) becomes
        // _lambda$getGroupMembers$53(str, o, members).
        this.javascriptInterfaceObject._lambda$getGroupMembers$53(this.str, obj, list);
    }
}
