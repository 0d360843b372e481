/*
 * Reads and writes the current user's remark rows through an xUtils DbManager. Every query and
 * delete is filtered by the uid given to the constructor, so one instance only reads or clears
 * that user's remarks. addRemark and updateRemark store the passed entity as it is and do not set
 * its uid. Each method catches database errors, prints the stack trace and returns a fallback
 * (false, null or an empty collection) instead of throwing.
 */
package com.alvotro.dao;

import com.alvotro.entity.RemarkInfo;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class RemarkInfoDao {

    long uid;
    DbManager db;

    public RemarkInfoDao(long uid) {
        this.uid = uid;
        // The DbManager is opened from the application's DaoConfig, so this DAO works on the same
        // database that config describes.
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }

    public boolean addRemark(RemarkInfo remarkInfo) {
        boolean insertSuccess;
        try {
            db.save(remarkInfo);
            insertSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
            insertSuccess = false;
        }
        return insertSuccess;
    }

    public boolean removeRemark(long ruid) {
        boolean deleteSuccess;
        try {
            // Both ruid and uid must match, so another user's remark for the same ruid is left
            // alone. Deleting a ruid that has no row still returns true.
            db.delete(RemarkInfo.class, WhereBuilder.b("ruid", "=", ruid).and("uid", "=", uid));
            deleteSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
            deleteSuccess = false;
        }
        return deleteSuccess;
    }

    public boolean updateRemark(RemarkInfo remarkInfo) {
        boolean updateSuccess = false;
        try {
            db.update(remarkInfo);
            updateSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateSuccess;
    }

    public String getRemark(long ruid) {
        String remark = null;
        try {
            RemarkInfo remarkInfo = db.selector(RemarkInfo.class).where("uid", "=", uid)
                    .and("ruid", "=", ruid).findFirst();
            // Null is returned both when no row matches and when the query fails, so callers
            // cannot tell the two apart.
            remark = remarkInfo == null ? null : remarkInfo.getRemark();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return remark;
    }

    public RemarkInfo getRemarkInfo(long ruid) {
        RemarkInfo remarkInfo = null;
        try {
            remarkInfo = db.selector(RemarkInfo.class).where("uid", "=", uid)
                    .and("ruid", "=", ruid).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return remarkInfo;
    }

    public Map<Long, String> getAllRemarks() {
        Map<Long, String> map = new HashMap<>();
        try {
            List<RemarkInfo> list = db.selector(RemarkInfo.class).where("uid", "=", uid).findAll();
            // Keys are ruid. If two rows share a ruid, the one later in the list wins.
            if (list != null) {
                for (RemarkInfo remarkInfo : list) {
                    map.put(remarkInfo.getRuid(), remarkInfo.getRemark());
                }
            } else
                map = Collections.emptyMap();
        } catch (DbException e) {
            e.printStackTrace();
            map = Collections.emptyMap();
        }
        return map;
    }

    public List getRemarksList() {
        List<RemarkInfo> list;
        try {
            list = db.selector(RemarkInfo.class).where("uid", "=", uid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            list = Collections.emptyList();
        }
        return list;
    }

    public void clearAllRemark() {
        try {
            // Removes every remark row of this uid in one delete.
            db.delete(RemarkInfo.class, WhereBuilder.b("uid", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
