/*
 * Keeps the friend list of one user, given as uid at construction, in the shared xUtils database.
 * Reads and deletes filter on that uid, and addFriend stamps it onto each new friend. Failures are
 * printed and reported as false or an empty list.
 */
package com.alvotro.dao;

import com.alvotro.entity.Friend;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FriendListDao {

    long uid;
    DbManager db;

    public FriendListDao(long uid) {
        this.uid = uid;
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }

    public void removeItem(long fid) {
        try {
            db.delete(Friend.class, WhereBuilder.b("fid", "=", fid).and("uid", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the save succeeded, after the friend has been assigned this owner.
     */
    public boolean addFriend(Friend friend) {
        try {
            friend.setUid(uid);
            db.save(friend);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void updateFriend(Friend friend) {
        try {
            // Unlike addFriend, uid is not set here, so the friend keeps whatever owner it already
            // carries.
            db.saveOrUpdate(friend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllFriend() {
        try {
            db.delete(Friend.class, WhereBuilder.b("uid", "=", uid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Friend> getAllFriends() {
        List<Friend> friends;

        try {
            // Returns the stored friends, or an empty list when none are found or the query fails.
            friends = db.selector(Friend.class).where("uid", "=", uid).findAll();
            if (friends != null) {
                return friends;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }
}
