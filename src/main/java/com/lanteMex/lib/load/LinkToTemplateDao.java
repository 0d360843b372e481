/*
 * ORMLite DAO for link_to_template_info rows. A row waits with status 10: getFileDownloadInfo
 * picks such rows by ascending ftoken, and resetData turns all of them to 20. The other methods
 * insert, read, update, stop or delete rows and change status by token or owner_id. Each method
 * swallows SQLException and reports it only as a null or -1 result, apart from resetData, which
 * returns nothing.
 */
package com.lanteMex.lib.load;

import com.lanteMex.lib.util.MLog;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LinkToTemplateDao extends BaseLoadDao<LinkToTemplateInfo> {

    public LinkToTemplateDao(Class<LinkToTemplateInfo> dataClass) throws SQLException {
        super(dataClass);
    }

    public LinkToTemplateDao(ConnectionSource connectionSource, Class<LinkToTemplateInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public LinkToTemplateDao(ConnectionSource connectionSource, DatabaseTableConfig<LinkToTemplateInfo> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    private static final String TAG = "download";

    @Override
    public void resetData() {
        // Every row still at status 10 is set to 20 in one UPDATE, and the changed count is
        // logged.
        UpdateBuilder<LinkToTemplateInfo, Long> builder = updateBuilder();
        try {
            builder.where().eq("status", 10);
            builder.updateColumnValue("status", 20);
            int count = builder.update();
            MLog.d(TAG, "reset " + count + " download items");
        } catch (SQLException e) {
        }
    }

	public List<Long> getFileDownloadInfo(int maxCount, ArrayList<Long> curDownloads) {
        List<Long> tokens = null;
        QueryBuilder<LinkToTemplateInfo, Long> builder = queryBuilder();
        try {
            builder.where().eq("status", 10);
            builder.orderBy("ftoken", true);
            // At most maxCount tokens come back, so with maxCount 2 and pending tokens 9, 4 and 7
            // the result is [4, 7].
            builder.limit((long) maxCount);
            
            List<LinkToTemplateInfo> infos = builder.query();
            // When nothing matches, or the query throws, the result is null rather than an empty
            // list.
            if (null != infos && infos.size() >= 1) {
                tokens = new ArrayList<Long>();
                for(LinkToTemplateInfo info: infos) {
                    tokens.add(info.token);
                }
            }
        } catch (SQLException e) {
        }
        return tokens;
    }

    public LinkToTemplateInfo getInfo(long token)
    {
     	LinkToTemplateInfo info = null;
        try {
            info = queryForId(token);
        } catch (SQLException e) {
        }
    	return info;
    }
    public long insertDownloadInfo(LinkToTemplateInfo info) {
    	// Returns info.token as it stands after create, or -1 when the insert throws.
    	long token = -1;
        try {
            create(info);
            token = info.token;
        } catch (SQLException e) {
        }
        return token;
    }

    public int updateDownSize(LinkToTemplateInfo info) {
        // A result of -1 means info was null or the update threw; otherwise it is the updated row
        // count.
        int k = -1;
        if (null != info) {
            try {
                k = update(info);
            } catch (SQLException e) {
            }
        }
        return k;
    }

    public int stop(long ownerId) {
        int stopRow = -1;
        UpdateBuilder<LinkToTemplateInfo, Long> item_builder = updateBuilder();
        try {

            // A negative ownerId drops the filter, so every row in the table is set to status 20.
            if (ownerId >= 0) {
                item_builder.where().eq("owner_id", ownerId);
            }
            item_builder.updateColumnValue("status", 20);
            stopRow = item_builder.update();
        } catch (SQLException e) {
        }
        return stopRow;
    }

    public int delete(long ownerId) {
        int delRow = -1;
        // Matching rows are read before the delete so their file paths are still known once the
        // rows are gone; a negative ownerId selects all rows.
        QueryBuilder<LinkToTemplateInfo, Long> item_query_builder = queryBuilder();
        try {
            if (ownerId >= 0) {
                item_query_builder.where().eq("owner_id", ownerId);
            }
            List<LinkToTemplateInfo> infos = item_query_builder.query();
            DeleteBuilder<LinkToTemplateInfo, Long> db = deleteBuilder();
            if (ownerId >= 0) {
                db.where().eq("owner_id", ownerId);
            }
            delRow = db.delete();
            if (null != infos) {
                for (LinkToTemplateInfo info : infos) {
                    // Each file is removed on its own, and a failure on one path neither stops the
                    // others nor changes the returned row count.
                    try {
                        File f = new File(info.filePath);
                        if (f.exists())
                            f.delete();
                    } catch (Exception e) {
                    }
                }
            }

        } catch (SQLException e) {
        }
        return delRow;
    }

    public int updateStatus(long token, int toStatus) {
        int k = -1;
        UpdateBuilder<LinkToTemplateInfo, Long> update_builder = updateBuilder();
        try {
            // Matches the ftoken column, the same column getFileDownloadInfo orders by.
            update_builder.where().eq("ftoken", token);
            update_builder.updateColumnValue("status", toStatus);
            k = update_builder.update();
        } catch (SQLException e) {
        }

        return k;
    }

    public int updateStatusByOwner(long ownerId, int toStatus) {
        int k = -1;
        UpdateBuilder<LinkToTemplateInfo, Long> update_builder = updateBuilder();
        try {
            // Unlike stop and delete, this method does not treat a negative ownerId as all rows;
            // it only matches rows whose owner_id equals that value.
            update_builder.where().eq("owner_id", ownerId);
            update_builder.updateColumnValue("status", toStatus);
            k = update_builder.update();
        } catch (SQLException e) {
        }
        return k;
    }
}
