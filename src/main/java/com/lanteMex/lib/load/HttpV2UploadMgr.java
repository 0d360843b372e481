/*
 * Runs chunked HTTP uploads for HttpNewUploadInfo rows through the httpnew URI paths and
 * HttpNewUploadDao. fetchLoad selects pending tokens, and uploadFile sends one block with
 * uploadFileV2. Each non-final reply stores the next block, notifies the update URI and calls
 * uploadFile again. On the final reply the returned picture id and URL are written to the row
 * before finishLoad, so a finished row carries them. Status, insert, stop and delete calls go
 * straight to the DAO.
 */
package com.lanteMex.lib.load;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.data.DataResolver;
import com.lanteMex.lib.task.TaskCallback;
import com.lanteMex.lib.task.ZHException;
import com.lanteMex.lib.util.MLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Http方式传文件
 * 
 */
public class HttpV2UploadMgr extends BaseLoadMgr<HttpNewUploadInfo>{

    private LoadDbHelper dbHelper = LoadDbHelper.getHelper();

    private static final String PATH_HTTP_ADD = "upload/httpnew/add/#";

    private static final String PATH_HTTP_START = "upload/httpnew/start/#";
    
    private static final String PATH_HTTP_UPDATE = "upload/httpnew/update/#";

    private static final String PATH_HTTP_FINISH = "upload/httpnew/finish/#";

    private static final String PATH_HTTP_FAIL = "upload/httpnew/fail/#";

    private static final String PATH_HTTP_DELETE = "upload/httpnew/delete/#";


    @Override
    public List<Long> fetchLoad(int maxCount,
                                   ArrayList<Long> curLoads) {
        return dbHelper.getHttpNewUpDao().getFileUploadInfo(maxCount, curLoads);
    }

    @Override
    public void uploadFile(final HttpNewUploadInfo upInfo) {
 
    	StaticWrapper.LoadApi().uploadFileV2(context, upInfo,
				new TaskCallback<UploadFileRes, Failture, Object>() {

					@Override
					public void onSuccess(UploadFileRes content) {
						if (null != content) {
                            if (content.isfinished == 1) {
                                // When the server reports finished without a picItem, the
                                // upload is failed with status 20.
                                if (content.picItem != null) {
                                    // The picture fields are copied into upInfo first, so the
                                    // full-row update below writes them together with the rest of
                                    // the row.
                                    upInfo.picId = content.picItem.id;
                                    upInfo.picUrl = content.picItem.url;
                                    try {
                                        dbHelper.getHttpNewUpDao().update(upInfo);
                                        MLog.e(TAG, upInfo.hashcode + "finish ");
                                        finishLoad(upInfo.token, null);
                                    } catch (SQLException e) {
                                        // If saving the picture fields throws, the load fails with
                                        // status 20 instead of finishing.
                                        failLoad(upInfo.token, 20);
                                    }
                                } else {
                                    failLoad(upInfo.token, 20);
                                }
                            } else {
                                // The next block is one past the server's cblock, so cblock 0
                                // gives curBlock 1; the value is narrowed to int for the DAO's
                                // block update.
                                upInfo.curBlock = content.cblock + 1;
                                int k = dbHelper.getHttpNewUpDao().update(
                                        upInfo.token, (int) upInfo.curBlock);
                                // The update URI is notified before k is checked, whether or not
                                // the save succeeded.
                                DataResolver.instance().notifyChange(
                                        getUri(AUTHORITY, pathUpdate,
                                                upInfo.token), null);
                                // A negative count from the block update fails the load with
                                // status 20; otherwise uploadFile runs again for the next block.
                                if (k < 0) {
                                    failLoad(upInfo.token, 20);
                                } else {
                                    uploadFile(upInfo);
                                }
                                MLog.d(TAG, "upload " + upInfo.curBlock + " of "
                                        + upInfo.totalBlocks);
                            }

                        }
					}

					@Override
					public void onFailure(Failture error) {
						MLog.e(TAG, "upload failture", error.getException());
						Object eo = error.getException();
						// A ZHException supplies its status_code as the fail status; every other
						// error fails with 20.
						if (eo instanceof ZHException) {
							ZHException e = (ZHException) eo;
							failLoad(upInfo.token, e.status_code);
						} else {
							failLoad(upInfo.token, 20);
						}
					}
				});
    }

    @Override
    public HttpNewUploadInfo getLoadInfo(long uploadToken) {
    	HttpNewUploadInfo info = null;
        try {
            info = dbHelper.getHttpNewUpDao().queryForId(uploadToken);
        } catch (SQLException e) {
        }
        return info;
    }

    @Override
    public String[] getUriStrings() {
        // Returns AUTHORITY first, then the add, start, update, finish, fail and delete patterns,
        // all under upload/httpnew, which keeps them apart from the upload/http patterns of the V1
        // manager.
        return new String[] {
        		AUTHORITY, 
        		PATH_HTTP_ADD,
        		PATH_HTTP_START,
        		PATH_HTTP_UPDATE,
        		PATH_HTTP_FINISH,
        		PATH_HTTP_FAIL,
        		PATH_HTTP_DELETE
               };
    }

    @Override
    public int updateStatusByToken(long uploadToken, int statusTo) {
        return dbHelper.getHttpNewUpDao().updateStatus(uploadToken, statusTo);
    }

    @Override
    public long insert(HttpNewUploadInfo info) {
        return dbHelper.getHttpNewUpDao().insert(info);
    }

    @Override
    public int stopByOwnerId(long ownerId) {
        return dbHelper.getHttpNewUpDao().stop(ownerId);
    }

    @Override
    public int deleteByOwnerId(long ownerId) {
        return dbHelper.getHttpNewUpDao().delete(ownerId);
    }

    @Override
    public int updateStatusByOwnerId(long ownerId, int statusTo) {
        return dbHelper.getHttpNewUpDao().updateStatusByOwnerId(ownerId, statusTo);
    }

    @Override
    public int deleteByToken(long uploadToken) {
        return dbHelper.getHttpNewUpDao().deleteByToken(uploadToken);
    }
 
}
