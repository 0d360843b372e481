/*
 * Stores the members of one group in the local database through the xUtils DbManager, with every
 * query and bulk delete limited to the group id given at construction. Callers either merge a
 * fetched list with updateMembers, which looks each member up by uid and then inserts or patches
 * it, or replace the whole set with updateAllMembers, which deletes every row of the group before
 * inserting. Database errors are printed and swallowed, so reads fall back to null or an empty
 * list and writes fail without notice.
 */
package com.alvotro.dao;

import com.alvotro.entity.GroupMember;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GroupMemberDao {
    DbManager db;
    /**
     * Group id fixed for this instance; save stamps it onto each member so the row lands in this
     * group.
     */
    long gid;
    public GroupMemberDao(long gid){
        this.gid=gid;
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }
    public void delMemberByUid(long uid){
        try {
            db.delete(GroupMember.class, WhereBuilder.b("gid", "=",gid).and("uid","=",uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * For each incoming member, an existing row with the same uid in this group keeps its own
     * identity and only gets avatar, role and nickname copied in, the nickname taken from the
     * remark-or-nickname value; a member with no row is saved new. Members missing from the list
     * stay in the table.
     */
    public void updateMembers(List<GroupMember> groupMemberList){
        for (GroupMember gm :
                groupMemberList) {
            GroupMember groupMember=getMember(gm.getUid());
            if (groupMember==null){
                save(gm);
            }else{
                groupMember.setAvatar(gm.getAvatar());
                groupMember.setRole(gm.getRole());
                groupMember.setNickname(gm.getRemarkOrNickname());
                update(groupMember);
            }
        }
    }
    public GroupMember getMember(long uid){
        try {
            GroupMember groupMember = db.selector(GroupMember.class).where("gid","=",gid).and("uid", "=", uid).
                    findFirst();
            return groupMember;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Clearing first means any member absent from the new list disappears; an empty list leaves
     * the group with no rows at all.
     */
    public void updateAllMembers(List<GroupMember> groupMembers){
        clearMembers();
        for (GroupMember groupMember :
                groupMembers) {
            save(groupMember);
        }
    }
    public void save(GroupMember groupMember){
        groupMember.setGid(gid);
        try {
            db.save(groupMember);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void update(GroupMember groupMember){
            try {
                db.update(groupMember);
            } catch (DbException e) {
                e.printStackTrace();
            }

    }
    public List<GroupMember> getAllMembers() {
        try {
            List<GroupMember> list = db.selector(GroupMember.class)
                    .where("gid", "=", gid)
                    .findAll();
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }
    public void clearMembers() {
        try {
            db.delete(GroupMember.class, WhereBuilder.b("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
