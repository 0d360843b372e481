/*
 * ORMLite DAO for the http_upload_info_new table of HttpNewUploadInfo rows. getFileUploadInfo
 * picks rows at status 10 that are not in the caller's list of active tokens, ordered by priority
 * and then token. update records the last finished block in current_block. stop and resetData move
 * rows to status 20, and delete removes rows together with their files. Every method turns
 * SQLException into -1 or null instead of throwing.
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

public class HttpNewUploadDao extends BaseLoadDao<HttpNewUploadInfo> {

    private static final String TAG = "httpupload";

    @Override
    public void resetData() {
        UpdateBuilder<HttpNewUploadInfo, Long> updateBuilder = updateBuilder();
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
        QueryBuilder<HttpNewUploadInfo, Long> queryBuilder = queryBuilder();
        List<HttpNewUploadInfo> uploadList;
        List<Long> list = null;
        try {
            // statusWhere keeps the clause open so the exclusions below are ANDed onto status =
            // 10.
            Where<HttpNewUploadInfo, Long> statusWhere = queryBuilder.where().eq("status", 10);
            QueryBuilder<HttpNewUploadInfo, Long> where = statusWhere.queryBuilder();
            if (curUploads != null) {
                // Each active token adds AND ftoken <> token. For curUploads [3, 7] the filter
                // becomes status = 10 AND ftoken <> 3 AND ftoken <> 7, so rows already being
                // handled are not returned twice. A null list adds nothing.
                for (Long token : curUploads) {
                    statusWhere.and().ne("ftoken", token);
                }
            }
            
            where.orderBy("priority", true);
            where.orderBy("ftoken", true);
            queryBuilder.limit((long) limit);
            uploadList = queryBuilder.query();

            // null, not an empty list, means no eligible row; the same null comes back when the
            // query throws.
            if (uploadList == null || uploadList.size() < 1) {
                return null;
            }
            list = new ArrayList<Long>();
            for (HttpNewUploadInfo httpUploadInfo : uploadList) {
                list.add(httpUploadInfo.token);
            }

            return list;
        } catch (SQLException e) {
        }
        return list;
    }
    
    public HttpNewUploadInfo get(long token)
    {
    	try {
			// Primary-key lookup; a SQLException yields null.
			return queryForId(token);
		} catch (SQLException e) {
		}
    	return null;
    }

    public long insert(HttpNewUploadInfo upInfo) {
    	long  key = -1;
        try {
            create(upInfo);
            // Returns the token as create leaves it on upInfo, or -1 when create throws.
            key = upInfo.token;
        } catch (SQLException e) {
        }
        return key;
    }

    /**
     * Sets current_block on rows with this token and returns how many changed, or -1 on failure.
     * finishedBlock widens from int to the long field curBlock.
     */
    public int update(long token, int finishedBlock) {
        UpdateBuilder<HttpNewUploadInfo, Long> updateBuilder = updateBuilder();
        int result = -1;
        try {
            updateBuilder.where().eq("ftoken", token);
            updateBuilder.updateColumnValue(HttpNewUploadInfo.COL_CUR_BLOCK, finishedBlock);
            result = updateBuilder.update();

        } catch (SQLException e) {
        }

        return result;
    }
    
    public HttpNewUploadDao(Class<HttpNewUploadInfo> dataClass) throws SQLException {
        super(dataClass);
    }

    public HttpNewUploadDao(ConnectionSource connectionSource, Class<HttpNewUploadInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HttpNewUploadDao(ConnectionSource connectionSource, DatabaseTableConfig<HttpNewUploadInfo> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public int stop(long ownerId) {
        int items = -1;
        UpdateBuilder<HttpNewUploadInfo, Long> updateBuilder = updateBuilder();
        try {
            // A negative ownerId skips the where clause and sets every row to status 20.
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
        List<HttpNewUploadInfo> uploadInfos = null;
        QueryBuilder<HttpNewUploadInfo, Long> queryBuilder = queryBuilder();
        try {
            if (ownerId >= 0) {
                queryBuilder.where().eq("owner_id", ownerId);
            }
            // The matching rows are read first so their files can still be found after the delete.
            // A negative ownerId covers the whole table.
            uploadInfos = queryBuilder.query();
            DeleteBuilder<HttpNewUploadInfo, Long> deleteBuilder = deleteBuilder();
            if (ownerId >= 0) {
                deleteBuilder.where().eq("owner_id", ownerId);
            }
            items = deleteBuilder.delete();

            if (uploadInfos != null) {
                for (HttpNewUploadInfo info : uploadInfos) {
                    // Each file has its own try, so a null or bad path is skipped and the rest
                    // continue. The returned count still reflects only the deleted rows.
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
        UpdateBuilder<HttpNewUploadInfo, Long> updateBuilder = updateBuilder();
        int items = -1;
        try {
            // Targets rows by ftoken and returns the changed-row count, or -1.
            updateBuilder.where().eq("ftoken", token);
            updateBuilder.updateColumnValue("status", status);
            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }

    public int updateStatusByOwnerId(long ownerId, int status) {
        UpdateBuilder<HttpNewUploadInfo, Long> updateBuilder = updateBuilder();
        int items = -1;
        try {
            // A negative ownerId is matched literally here, unlike in stop and delete.
            updateBuilder.where().eq("owner_id", ownerId);
            updateBuilder.updateColumnValue("status", status);
            items = updateBuilder.update();
        } catch (SQLException e) {
        }
        return items;
    }
}
