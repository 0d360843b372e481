/*
 * Stateless Comparator for GroupMember objects that delegates every comparison to a static
 * GroupDataController method, sharing a single instance.
 */
package com.alvotro.ctl;

import com.alvotro.entity.GroupMember;

import java.util.Comparator;

final class GroupMemberComparator implements Comparator {
    private static final GroupMemberComparator instance = new GroupMemberComparator();

    private GroupMemberComparator() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    public int compare(Object obj, Object obj2) {
        return GroupDataController._lambda$sortGroupMembers$42((GroupMember) obj, (GroupMember) obj2);
    }
}
