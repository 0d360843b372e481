/*
 * Gives the pages one DbManager over the user_info table. Each call catches DbException, prints it
 * and carries on, so a failed read looks like no stored user and a failed write is silent.
 */
package com.alvotro.dao;

import com.alvotro.entity.UserInfo;
import com.alvotro.vcloud.AlvotroApplication;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The stored session user (table user_info). The table holds at most the one user who last logged
 * in: a login clears it and saves the new row.
 */
public class UserInfoDao {
    DbManager db;

    public UserInfoDao() {
        // The application instance must already exist, since its DaoConfig opens the database.
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }

    /**
     * Null when no user is stored or the query fails.
     */
    public UserInfo findFirst() {
        try {
            return db.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void update(UserInfo userInfo) {
        try {
            db.update(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the user and sets the generated id on it.
     */
    public void saveBindingId(UserInfo userInfo) {
        try {
            db.saveBindingId(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            // Removes every row of the table, not just one user.
            db.delete(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
