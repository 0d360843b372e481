/*
 * ORMLite DAO for HttpUploadInfo rows, built the same way as HttpNewUploadDao. Rows at status 10
 * are handed out by priority and token, and tokens the caller already holds are excluded. update
 * stores a finished block count, stop and resetData move rows to status 20, and delete removes
 * rows and their files. SQLExceptions become -1 or null; only insert also prints the stack trace.
 */
package com.lanteMex.lib.load;

import com.lanteMex.lib.util.MLog;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HttpUploadDao extends BaseLoadDao<HttpUploadInfo> {

    private static final String TAG = "httpupload";

    @Override
    public void resetData() {
        UpdateBuilder<HttpUploadInfo, Long> updateBuilder = updateBuilder();
        int items;
        try {
            updateBuilder.where().eq("status", 10);
            updateBuilder.updateColumnValue("status", 20);
            items = updateBuilder.update();

            MLog.d(TAG, "reset " + items + " http up items");
        } catch (SQLException e) {
        }

    }

    public List<Long> getFileUploadInfo(int limit, ArrayList<Long> curUploads) {
        QueryBuilder<HttpUploadInfo, Long> queryBuilder = queryBuilder();
        List<HttpUploadInfo> uploadList;
        List<Long> list = null;
        try {
            // whereClause stays the live where clause, and where is the same QueryBuilder returned
            // by Where.queryBuilder(), so filtering, ordering and the limit all apply to one
            // query.
            Where<HttpUploadInfo, Long> whereClause = queryBuilder.where().eq("status", 10);
            QueryBuilder<HttpUploadInfo, Long> where = whereClause.queryBuilder();
            if (curUploads != null) {
                // Adds one AND ftoken <> token for each active token. With curUploads [5] the
                // filter is status = 10 AND ftoken <> 5. A null list leaves only the status test.
                for (Long token : curUploads) {
                    whereClause.and().ne("ftoken", token);
                }
            }
            
            where.orderBy("priority", true);
            where.orderBy("ftoken", true);
            // Rows are sorted by ascending priority, then token, before the limit cuts them. For
            // limit 2 and pending tokens 4 (priority 1), 2 (priority 0) and 9 (priority 0), the
            // tokens 2 and 9 come back.
            queryBuilder.limit((long) limit);
            uploadList = queryBuilder.query();

            // No match and a thrown query both end as null.
            if (uploadList == null || uploadList.size() < 1) {
                return null;
            }
            list = new ArrayList<Long>();
            for (HttpUploadInfo httpUploadInfo : uploadList) {
                list.add(httpUploadInfo.token);
            }

            return list;
        } catch (SQLException e) {
        }
        return list;
    }
    
    public HttpUploadInfo get(long token)
    {
    	try {
			// A SQLException gives null, the same as an absent token.
			return queryForId(token);
		} catch (SQLException e) {
		}
    	return null;
    }

    public long insert(HttpUploadInfo upInfo) {
    	long  key = -1;
        try {
            create(upInfo);
            key = upInfo.token;
        } catch (SQLException e) {
        	// Unlike the other methods, this one prints a failure before returning -1.
        	e.printStackTrace();
        }
        return key;
    }

    /**
     * Sets the curBlock column, by name, on rows with this token. Returns the count of changed
     * rows, or -1 on failure.
     */
    public int update(long token, int finishedBlock) {
        UpdateBuilder<HttpUploadInfo, Long> updateBuilder = updateBuilder();
        int result = -1;
        try {
            updateBuilder.where().eq("ftoken", token);
            updateBuilder.updateColumnValue("curBlock", finishedBlock);
            result = updateBuilder.update();

        } catch (SQLException e) {
        }

        return result;
    }
    
    public HttpUploadDao(Class<HttpUploadInfo> dataClass) throws SQLException {
        super(dataClass);
    }

    public HttpUploadDao(ConnectionSource connectionSource, Class<HttpUploadInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HttpUploadDao(ConnectionSource connectionSource, DatabaseTableConfig<HttpUploadInfo> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public int stop(long ownerId) {
        int items = -1;
        UpdateBuilder<HttpUploadInfo, Long> updateBuilder = updateBuilder();
        try {
            // A negative ownerId sets no where clause, so every row goes to status 20.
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
        List<HttpUploadInfo> uploadInfos = null;
        QueryBuilder<HttpUploadInfo, Long> queryBuilder = queryBuilder();
        try {
            if (ownerId >= 0) {
                queryBuilder.where().eq("owner_id", ownerId);
            }
            // The query runs before the delete so each row's filePath is still known when its file
            // is removed. A negative ownerId takes the whole table.
            uploadInfos = queryBuilder.query();
            DeleteBuilder<HttpUploadInfo, Long> deleteBuilder = deleteBuilder();
            if (ownerId >= 0) {
                deleteBuilder.where().eq("owner_id", ownerId);
            }
            items = deleteBuilder.delete();

            if (uploadInfos != null) {
                for (HttpUploadInfo info : uploadInfos) {
                    // Each file deletion is isolated, so one failure, such as a null filePath,
                    // does not stop the loop or change the returned row count.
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
        UpdateBuilder<HttpUploadInfo, Long> updateBuilder = updateBuilder();
        int items = -1;
        try {
            // Only rows with this ftoken change; returns their count, or -1.
            updateBuilder.where().eq("ftoken", token);
            updateBuilder.updateColumnValue("status", status);
            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }

    public int updateStatusByOwnerId(long ownerId, int status) {
        UpdateBuilder<HttpUploadInfo, Long> updateBuilder = updateBuilder();
        int items = -1;
        try {
            // ownerId is matched as given, so a negative value does not widen this update to all
            // rows.
            updateBuilder.where().eq("owner_id", ownerId);
            updateBuilder.updateColumnValue("status", status);
            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }
}
