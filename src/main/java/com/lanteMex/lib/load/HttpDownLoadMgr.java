/*
 * Drives HTTP downloads stored as HttpDownloadInfo rows. fetchLoad picks pending tokens from the
 * database, uploadFile hands a token to downloadFile, and downloadFile issues one request per call
 * through StaticWrapper.LoadApi(). Each successful partial response stores the new endIndex and
 * totalSize, notifies observers of the update URI and then requests again. A file is therefore
 * fetched as a chain of requests until a response reports isfinished == 1. The remaining overrides
 * pass row inserts, deletes and status changes to the HttpDownloadDao obtained from LoadDbHelper.
 */
package com.lanteMex.lib.load;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.data.DataResolver;
import com.lanteMex.lib.task.TaskCallback;
import com.lanteMex.lib.util.MLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HttpDownLoadMgr extends BaseLoadMgr<HttpDownloadInfo> {

    private static final String PATH_HTTP_DOWN_ADD = "down/http/add/#";
    private static final String PATH_HTTP_DOWN_START =  "down/http/start/#";
    private static final String PATH_HTTP_DOWN_UPDATE =  "down/http/update/#";
    private static final String PATH_HTTP_DOWN_FINISH = "down/http/finish/#";
    private static final String PATH_HTTP_DOWN_FAIL =  "down/http/fail/#";
    private static final String PATH_HTTP_DOWN_DELETE =  "down/http/delete/#";

    /**
     * Every database call in this class goes through this helper's getHttpDownDao().
     */
    private LoadDbHelper dbHelper = LoadDbHelper.getHelper();

    @Override
    public List<Long> fetchLoad(int limit, ArrayList<Long> curLoads) {
        // The DAO returns null rather than an empty list when no row has status 10 or the query
        // fails, so callers must check for null.
        return dbHelper.getHttpDownDao().getFileDownloadInfo(limit, curLoads);
    }

    @Override
    public String[] getUriStrings() {
        return new String[]{
                AUTHORITY,
                PATH_HTTP_DOWN_ADD,
                PATH_HTTP_DOWN_START,
                PATH_HTTP_DOWN_UPDATE,
                PATH_HTTP_DOWN_FINISH,
                PATH_HTTP_DOWN_FAIL,
                PATH_HTTP_DOWN_DELETE,
        };
    }

    @Override
    public HttpDownloadInfo getLoadInfo(long load) {
        HttpDownloadInfo downInfo = null;
        try {
            // A SQLException is printed and null is returned, so callers cannot tell a failed
            // lookup from a missing row.
            downInfo = dbHelper.getHttpDownDao().queryForId(load);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downInfo;
    }

    @Override
    public void uploadFile(HttpDownloadInfo curUsingInfo) {
        MLog.d(TAG, "send download request " + curUsingInfo.token);
        // Starts the download chain for the row's token; downloadFile re-reads the row itself
        // instead of using curUsingInfo.
        downloadFile(curUsingInfo.token);
    }

    /**
     * Gives a three-way result: 0 when getDownloadInfo returns null (no row or a query failure), 1
     * when status is 30, and -1 for any other status. For example, a row still at status 10 gives
     * -1.
     */
    public static int getDownFinishStatus(long token){
        HttpDownloadInfo downloadInfo = LoadDbHelper.getHelper().getHttpDownDao().getDownloadInfo(token);
        if(downloadInfo == null){
            return 0;
        }else if(downloadInfo.status == 30){
            return 1;
        }
        return -1;
    }

    private void downloadFile(final Long token)
    {
        final HttpDownloadInfo downinfo;
        try {
            // The row is re-read on each call, so every chained request sees the endIndex and
            // totalSize saved after the previous response.
            downinfo = dbHelper.getHttpDownDao().queryForId(token);
        } catch (SQLException e) {
            // On a lookup failure the token is dropped from curLoads and tryFetchLoad is called
            // before returning, so this token is no longer tracked as in progress.
            curLoads.remove(token);
            tryFetchLoad();
            MLog.d(TAG, "fetch down info exceptino for " + token);
            return;
        }

        // Only a row whose status is still 10 is requested. A null row or any other status falls
        // to the else branch and is released the same way as a lookup failure.
        if (downinfo != null && downinfo.status == 10)
        {
            MLog.d(TAG, "send download request " + token);

        	StaticWrapper.LoadApi().downloadFile(downinfo, new TaskCallback<DownloadFileRes, Failture, Object>() {

                @Override
                public void onFailure(Failture failture)
                {
                    MLog.e(TAG, "upload failture", failture.getException());
                    // Any request failure ends the chain and hands the token to failLoad with
                    // status 20.
                    failLoad(token, 20);
                }

                @Override
                public void onSuccess(DownloadFileRes content)
                {
                    MLog.d(TAG, "download success");
                    // A null body is treated like a failure. A body with isfinished 1 completes
                    // the load, and any other value is handled as a partial range.
                    if(content != null){
                    	if(content.isfinished == 1)
                    	{
                    		finishLoad(token, null);
                    		MLog.e(TAG, downinfo.hashCode+ "finish ");
                    	}else {
						
                            HttpDownloadInfo info = (HttpDownloadInfo) downinfo;
                            // Only endIndex and totalSize are copied from the response; startIndex
                            // and contentLength are not stored.
                            info.endIndex = content.endIndex;
                            info.totalSize = content.totalSize;
                            // The row is saved before notifying and recursing, so observers of the
                            // update URI and the next downloadFile call both read the new size
                            // from the database.
                            dbHelper.getHttpDownDao().updateDownSize(info);
                            DataResolver.instance().notifyChange(getUri(AUTHORITY, pathUpdate, info.token), null);
                            
                            // The recursion runs inside the callback, so each step starts from a
                            // new response. The chain stops only on isfinished 1, a failure, a
                            // null body, or a status other than 10 when the row is re-read.
                            downloadFile(token);
                            
                            MLog.e(TAG, info.hashCode + " will download range: " + info.endIndex);
    					}
                    }
                    else {
                        failLoad(token, 20);
                    }
                }
            });
        }else {
            curLoads.remove(token);
            tryFetchLoad();
            MLog.d(TAG, "remove downloaded or invalid down info with token " + token);
        }
    }

    @Override
    public long insert(HttpDownloadInfo info) {
        // Returns the row token from the DAO, or -1 when the insert throws.
        return dbHelper.getHttpDownDao().insertDownloadInfo(info);
    }

    @Override
    public int deleteByOwnerId(long ownerId) {
        // An ownerId below zero makes the DAO delete every row and its file, not just one owner's.
        return dbHelper.getHttpDownDao().delete(ownerId);
    }

    @Override
    public int updateStatusByToken(long token, int status) {
        // Returns the number of rows changed, or -1 if the update throws.
        return dbHelper.getHttpDownDao().updateStatus(token, status);
    }

    @Override
    public int updateStatusByOwnerId(long ownerId, int status) {
        return dbHelper.getHttpDownDao().updateStatusByOwner(ownerId, status);
    }

	@Override
	public int deleteByToken(long token) {
		return dbHelper.getHttpDownDao().deleteByToken(token);
	}
}
