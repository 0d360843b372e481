/*
 * ORMLite DAO for the download_info table used by HttpDownLoadMgr. Every method catches
 * SQLException and returns a sentinel instead: -1 for counts and tokens, null for lookups and
 * token lists. Callers learn of failures only through those values. getFileDownloadInfo hands out
 * rows at status 10, resetData and stop move rows to 20, and updateStatus sets any value. stop and
 * delete treat a negative ownerId as covering all rows.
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

public class HttpDownloadDao extends BaseLoadDao<HttpDownloadInfo> {

    private static final String TAG = "download";

    @Override
    public void resetData() {
        UpdateBuilder<HttpDownloadInfo, Long> updateBuilder = updateBuilder();
        int items;
        try {
            updateBuilder.where().eq("status", 10);
            updateBuilder.updateColumnValue("status", 20);
            items = updateBuilder.update();

            MLog.d(TAG, "reset " + items + " download items");
        } catch (SQLException e) {
        }
    }

    public List<Long> getFileDownloadInfo(int limit, ArrayList<Long> curDownloads) {
        QueryBuilder<HttpDownloadInfo, Long> queryBuilder = queryBuilder();
        List<HttpDownloadInfo> downloadList;
        List<Long> list = null;
        try {
            // Where.queryBuilder() returns this same QueryBuilder, so the orderBy and limit below
            // shape one query: status = 10, lowest ftoken first, at most limit rows.
            QueryBuilder<HttpDownloadInfo, Long> where = queryBuilder.where().eq("status", 10)
                    .queryBuilder();

            where.orderBy("ftoken", true);
            queryBuilder.limit((long) limit);
            downloadList = queryBuilder.query();

            // An empty result gives null rather than an empty list, so a null return means either
            // no pending row or a failed query.
            if (downloadList == null || downloadList.size() < 1) {
                return null;
            }
            list = new ArrayList<Long>();
            for (HttpDownloadInfo httpDownloadInfo : downloadList) {
                list.add(httpDownloadInfo.token);
            }

            return list;
        } catch (SQLException e) {
        }
        return list;
    }

    public HttpDownloadInfo getDownloadInfo(long token){
        try {
            // Looks up by primary key; a SQLException gives null, the same as a missing row.
            return queryForId(token);
        } catch (SQLException e) {

        }
        return null;
    }

    public long insertDownloadInfo(HttpDownloadInfo info) {
        long  token = -1;
        try {
            // The token is read from info after create, so the result is whatever create leaves in
            // that field. The result is -1 only when create throws.
            create(info);
            token = info.token;
        } catch (SQLException e) {
        }
        return token;
    }

    public int updateDownSize(HttpDownloadInfo info) {
        int result = -1;
        if (info != null) {
            try {
                // Writes every mapped column of info by its id, not only endIndex and totalSize.
                // Returns the row count, or -1 for a null info or a failure.
                result = super.update(info);
            } catch (SQLException e) {
            }
        }
        return result;
    }

    public HttpDownloadDao(Class<HttpDownloadInfo> dataClass) throws SQLException {
        super(dataClass);
    }

    public HttpDownloadDao(ConnectionSource connectionSource, Class<HttpDownloadInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HttpDownloadDao(ConnectionSource connectionSource, DatabaseTableConfig<HttpDownloadInfo> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public int stop(long ownerId) {
        int items = -1;
        UpdateBuilder<HttpDownloadInfo, Long> updateBuilder = updateBuilder();
        try {
            // With a negative ownerId no where clause is set, so every row in the table is set to
            // status 20.
            if (ownerId >= 0) {
                updateBuilder.where().eq("owner_id", ownerId);
            }
            updateBuilder.updateColumnValue("status", 20);

            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }

    public int delete(long ownerId) {
        int items = -1;
        List<HttpDownloadInfo> downloadInfos = null;
        QueryBuilder<HttpDownloadInfo, Long> queryBuilder = queryBuilder();
        try {
            // Rows are read before the delete because their filePath values are still needed after
            // the rows are gone. A negative ownerId selects and deletes the whole table.
            if (ownerId >= 0) {
                queryBuilder.where().eq("owner_id", ownerId);
            }
            downloadInfos = queryBuilder.query();
            DeleteBuilder<HttpDownloadInfo, Long> deleteBuilder = deleteBuilder();
            if (ownerId >= 0) {
                deleteBuilder.where().eq("owner_id", ownerId);
            }
            // items counts the deleted rows; the file removal below does not change it.
            items = deleteBuilder.delete();

            if (downloadInfos != null) {
                for (HttpDownloadInfo info : downloadInfos) {
                    // Each file is removed in its own try, so one bad path, including a null
                    // filePath, does not stop the rest.
                    try {
                        File file = new File(info.filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        // ignore:
                    }
                }
            }
        } catch (SQLException e) {
        }
        return items;
    }

    public int updateStatus(long token, int status) {
        UpdateBuilder<HttpDownloadInfo, Long> updateBuilder = updateBuilder();
        int items = -1;
        try {
            // Only rows whose ftoken equals token are changed.
            updateBuilder.where().eq("ftoken", token);
            updateBuilder.updateColumnValue("status", status);
            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }

    public int updateStatusByOwner(long ownerId, int status) {
        UpdateBuilder<HttpDownloadInfo, Long> updateBuilder = updateBuilder();
        int items = -1;
        try {
            // Unlike stop and delete, a negative ownerId is used here as a literal match, so it
            // changes only rows whose owner_id equals that negative value.
            updateBuilder.where().eq("owner_id", ownerId);
            updateBuilder.updateColumnValue("status", status);
            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }
}
