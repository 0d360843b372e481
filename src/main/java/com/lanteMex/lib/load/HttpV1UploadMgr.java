/*
 * Runs chunked HTTP uploads for HttpUploadInfo rows. fetchLoad asks HttpUploadDao for pending
 * tokens, and uploadFile sends one block through the load API. Its callback either finishes the
 * load, or saves the next block number, notifies the update URI and calls uploadFile again, so one
 * upload advances block by block through successive callbacks. Errors end in failLoad with a
 * status code. Every other method hands its work to HttpUploadDao from the shared LoadDbHelper.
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

public class HttpV1UploadMgr extends BaseLoadMgr<HttpUploadInfo>{

    private LoadDbHelper dbHelper = LoadDbHelper.getHelper();

    private static final String PATH_HTTP_ADD = "upload/http/add/#";

    private static final String PATH_HTTP_START = "upload/http/start/#";
    
    private static final String PATH_HTTP_UPDATE = "upload/http/update/#";

    private static final String PATH_HTTP_FINISH = "upload/http/finish/#";

    private static final String PATH_HTTP_FAIL = "upload/http/fail/#";

    private static final String PATH_HTTP_DELETE = "upload/http/delete/#";


    @Override
    public List<Long> fetchLoad(int maxCount,
                                   ArrayList<Long> curLoads) {
        return dbHelper.getHttpUpDao().getFileUploadInfo(maxCount, curLoads);
    }

    @Override
    public void uploadFile(final HttpUploadInfo upInfo) {
 
        StaticWrapper.LoadApi().uploadFile(context, upInfo, new TaskCallback<UploadFileRes, Failture, Object>() {

            @Override
            public void onSuccess(UploadFileRes content) {
                // A null response neither advances, finishes nor fails the load, so the block
                // chain stops here.
                if (null != content) {
                    if (content.isfinished == 1) {
                    	MLog.e(TAG, upInfo.hashCode + "finish ");
                        finishLoad(upInfo.token, null);
                    } else {
                        // The server's cblock is the block it accepted, so the next block is one
                        // past it: cblock 3 stores curBlock 4, which percent then shows as block 5
                        // of totalBlock.
                        upInfo.curBlock = content.cblock + 1;
                        int k = dbHelper.getHttpUpDao().update(upInfo.token,  upInfo.curBlock);
                        // Observers of the update URI are notified before the DAO result is
                        // checked, so they hear of the new block even when the save failed.
                        DataResolver.instance().notifyChange(
                                getUri(AUTHORITY, pathUpdate, upInfo.token), null);
                        // A negative count from the block update fails the load with status 20
                        // instead of sending more blocks.
                        if (k < 0) {
                            failLoad(upInfo.token, 20);
                        } else {
                            uploadFile(upInfo);
                        }
                        MLog.d(TAG, "upload " + upInfo.curBlock + " of " + upInfo.totalBlock);
                    }

                }
            }

            @Override
            public void onFailure(Failture error) {
                MLog.e(TAG, "upload failture", error.getException());
                Object eo = error.getException();
                // A ZHException passes its own status_code to failLoad; any other error uses 20.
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
    public HttpUploadInfo getLoadInfo(long uploadToken) {
        HttpUploadInfo info = null;
        try {
            info = dbHelper.getHttpUpDao().queryForId(uploadToken);
        } catch (SQLException e) {
        }
        return info;
    }

    @Override
    public String[] getUriStrings() {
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
        return dbHelper.getHttpUpDao().updateStatus(uploadToken, statusTo);
    }

    @Override
    public long insert(HttpUploadInfo info) {
        return dbHelper.getHttpUpDao().insert(info);
    }

    @Override
    public int stopByOwnerId(long ownerId) {
        return dbHelper.getHttpUpDao().stop(ownerId);
    }

    @Override
    public int deleteByOwnerId(long ownerId) {
        return dbHelper.getHttpUpDao().delete(ownerId);
    }

    @Override
    public int updateStatusByOwnerId(long ownerId, int statusTo) {
        return dbHelper.getHttpUpDao().updateStatusByOwnerId(ownerId, statusTo);
    }

    @Override
    public int deleteByToken(long uploadToken) {
        return dbHelper.getHttpUpDao().deleteByToken(uploadToken);
    }
   
}
