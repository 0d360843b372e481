/*
 * Uploads a batch of images one file at a time by chaining single-file uploads through the HTTP V2
 * upload manager, keeping batch progress in an UploadMultiInfo row. UploadImages creates the row
 * and starts it. uploadFile takes the first pending path, starts a V2 upload and stores that
 * upload's token in the row. The observer created in init hears the V2 manager's events for that
 * token, appends the returned picture id and calls uploadFile again. When no paths remain
 * finishLoad is called, and a V2 failure event fails the whole batch.
 */
package com.lanteMex.lib.load;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.lanteMex.lib.data.DataObserver;
import com.lanteMex.lib.data.DataResolver;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.StringUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UploadMultiMgr extends BaseLoadMgr<UploadMultiInfo> {

    private static final String PATH_FEED_ADD = "post/upload_multi/add/#";
    private static final String PATH_FEED_START = "post/upload_multi/start/#";
    private static final String PATH_FEED_UPDATE = "post/upload_multi/update/#";
    private static final String PATH_FEED_FINISH = "post/upload_multi/finish/#";
    private static final String PATH_FEED_FAIL = "post/upload_multi/fail/#";
    private static final String PATH_FEED_DELETE = "post/upload_multi/delete/#";

    private LoadDbHelper dbHelper;

    /**
     * Returns the instance registered in ZHLoadManager, not a new one; it is null if that
     * registration failed.
     */
    public static UploadMultiMgr Instance() {
        return (UploadMultiMgr) ZHLoadManager.Instance().getLoadMgr(UploadMultiMgr.class);
    }

    private DataObserver uploadObserver;

    private static final String TAG = "pamgr";

    public UploadMultiMgr() {
        this.dbHelper = LoadDbHelper.getHelper();
    }

    /**
     * Starts a batch and returns its token, or -1 when either list is null or empty or when
     * startLoad returns null.
     */
    public static long UploadImages(Context context, long uid, ArrayList<String> allPaths, ArrayList<String> paths) {

        long curNewToken = -1l;
        if (allPaths == null || allPaths.size() < 1 || paths == null || paths.size() < 1) {
            return curNewToken;
        }
        UploadMultiInfo data = new UploadMultiInfo();
        data.ownerId = uid;
        data.imgAllPaths = StringUtil.convertFromArr(allPaths, UploadMultiInfo.PATH_SPLIT);
        data.imgPaths = StringUtil.convertFromArr(paths, UploadMultiInfo.PATH_SPLIT);
        // createTime is kept in seconds, not milliseconds.
        data.createTime = System.currentTimeMillis() / 1000;
        UploadMultiInfo uploadInfo = Instance().startLoad(context, data);
        if (uploadInfo != null) {
            curNewToken = uploadInfo.token;
        }
        return curNewToken;
    }

    @Override
    public void init(Context context, Handler handler) {
        super.init(context, handler);

        // Events arrive through the handler given to init. Each URI ends with the token of a
        // single V2 upload, which is matched to the batch row waiting on it.
        uploadObserver = new DataObserver(handler) {

            @Override
            public void onChange(Uri uri, Object data) {

                MLog.d(TAG, uri.toString());
                // A last path segment that is not numeric makes parseLong throw.
                long curToken = Long.parseLong(uri.getLastPathSegment());
                // Event type 4: read the finished V2 upload's picId and attach it to the batch
                // that holds this upload token.
                if (ZHLoadManager.Instance().getHttpV2UploadMgr().isThisType(uri, 4)) {
                    HttpNewUploadInfo upinfo = (HttpNewUploadInfo) (ZHLoadManager.Instance().getHttpV2UploadMgr().getLoadInfo(curToken));

                    UploadMultiInfo local = dbHelper.getUpmultiDao().getLoadInfoByUploadToken(curToken);
                    if (local != null) {
                        local.appenImgId(upinfo.picId);
                        // Resetting to 0 makes the next uploadFile call start the next path
                        // instead of resuming this token. The row is saved before the call so the
                        // stored state matches.
                        local.uploadToken = 0l;
                        // update local table then upload another one.
                        dbHelper.getUpmultiDao().updateLoadInfo(local);
                        uploadFile(local);
                    }
                } else {
                    // Event type 5 fails the whole batch with the general ERROR status. Type 3 is
                    // heard but ignored.
                    if (ZHLoadManager.Instance().getHttpV2UploadMgr().isThisType(uri, 5)) {
                        UploadMultiInfo local = dbHelper.getUpmultiDao().getLoadInfoByUploadToken(curToken);
                        if (local != null) {
                            failLoad(local.token, LoadStatus.ERROR);
                        }
                    } else if (ZHLoadManager.Instance().getHttpV2UploadMgr().isThisType(uri, 3)) {
                        // do nothing
                    }
                }
            }
        };
        registerObserver();
    }

    /**
     * Registers for V2 event types 1, 5, 4 and 3; onChange has no branch for type 1.
     */
    private void registerObserver() {
        DataResolver.instance().unregisterObserver(uploadObserver);
        ZHLoadManager.Instance().getHttpV2UploadMgr().registerObserver(uploadObserver, 1);
        ZHLoadManager.Instance().getHttpV2UploadMgr().registerObserver(uploadObserver, 5);
        ZHLoadManager.Instance().getHttpV2UploadMgr().registerObserver(uploadObserver, 4);
        ZHLoadManager.Instance().getHttpV2UploadMgr().registerObserver(uploadObserver, 3);
    }

    @Override
    public List<Long> fetchLoad(int count, ArrayList<Long> ownerIds) {

        return dbHelper.getUpmultiDao().fetchLoadInfo(count, ownerIds);
    }

    /**
     * Advances the batch by one step. A running upload is resumed by its token. Otherwise the
     * first pending path is taken: an existing file starts a V2 upload whose completion re-enters
     * here through the observer, and a missing file is skipped at once. With no paths left the
     * batch is finished.
     */
    @Override
    public void uploadFile(UploadMultiInfo info) {
        MLog.d(TAG, "upload activity");
        String[] paths = info.getPaths();
        if (info.uploadToken > 0) {
            ZHLoadManager.Instance().getHttpV2UploadMgr().startByToken(context, info.uploadToken);
        } else if (paths != null && paths.length >= 1) {
            String curPath = paths[0];
            File f = new File(curPath);
            if (f.exists()) {

                // Each file gets a fresh random UUID as its hash code, time 0 and HIGH priority.
                // The returned token is stored so the observer can find this row again.
                long curToken = ZHLoadManager.uploadFileV2(context, curPath, info.ownerId,
                        UUID.randomUUID().toString(), 131073, 0l, LoadPriority.HIGH);
                info.uploadToken = curToken;
                // The consumed first entry is nulled before the array is rejoined into imgPaths
                // and saved, so the next call reads the remaining list from the row.
                paths[0] = null;
                info.imgPaths = StringUtil.convertFromArr(paths, UploadMultiInfo.PATH_SPLIT);
                this.dbHelper.getUpmultiDao().updateLoadInfo(info);
            } else {
                // For a missing file the path itself is appended to imgIds in place of an id. The
                // method then recurses straight to the next path, one call level per missing file.
                info.appenImgId(curPath);
                info.uploadToken = 0l;
                paths[0] = null;
                info.imgPaths = StringUtil.convertFromArr(paths, UploadMultiInfo.PATH_SPLIT);

                this.dbHelper.getUpmultiDao().updateLoadInfo(info);
                uploadFile(info);
            }

        } else {
        	 try {
                 LoadDbHelper.getHelper().getUpmultiDao().queryForAll();
             } catch (SQLException e1) {
                 e1.printStackTrace();
             }
            // Completes the batch with no result object.
            finishLoad(info.token, null);
            try {
                LoadDbHelper.getHelper().getUpmultiDao().queryForAll();
            } catch (SQLException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public UploadMultiInfo getLoadInfo(long token) {
        return this.dbHelper.getUpmultiDao().getLoadInfo(token);
    }

    @Override
    public long insert(UploadMultiInfo info) {
        return this.dbHelper.getUpmultiDao().insertLoadInfo(info);
    }

    @Override
    public int deleteByOwnerId(long ownerId) {
        return this.dbHelper.getUpmultiDao().deleteLoad(ownerId);
    }

    @Override
    public int updateStatusByToken(long token, int status) {
        return this.dbHelper.getUpmultiDao().updateLoadStatus(token, status);
    }

    @Override
    public int updateStatusByOwnerId(long ownerId, int status) {
        return this.dbHelper.getUpmultiDao().updateLoadStatusByOwner(ownerId, status);
    }

    @Override
    public String[] getUriStrings() {

        // The authority comes first, followed by the six action paths, each ending in "#" for a
        // token.
        String[] paths = { AUTHORITY, PATH_FEED_ADD, PATH_FEED_START, PATH_FEED_UPDATE, PATH_FEED_FINISH, PATH_FEED_FAIL, PATH_FEED_DELETE, };
        return paths;
    }

    @Override
    public int deleteByToken(long token) {
        int count = this.dbHelper.getUpmultiDao().deleteByToken(token);
        // A delete event is sent only when at least one row was removed.
        if (count > 0) {
            DataResolver.instance().notifyChange(getUri(uriAuthority, pathDelete, token), null);
        }
        return count;
    }



}
