/*
 * Upload callback bound to one WebContentActivity. It turns upload service events into
 * LiveUploadData and forwards them through the activity's mNativeToJsMsg bridge. Task-id events
 * are only logged, except progress. Failures and completions reach the page only through the
 * per-address methods. Every send is skipped while the bridge is null.
 */
package com.alvotro.vcloud.utils;

import com.alvotro.av.upload.IUploadCallBack;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.data.LiveUploadData;

/**
 * 把直播录制文件的上传进度、完成、失败转给页面(UploadingUpdateCallback)。
 * 页面按直播地址注册，上传服务对这种注册同时回调按任务id和按地址的方法，完成和失败只在按地址的方法里通知一次。
 */
public class UploadHandler implements IUploadCallBack {

    private static final String TAG = "UploadHandler";
    private final WebContentActivity mAct;

    public UploadHandler(WebContentActivity act) {
        mAct = act;
    }

    /**
     * Builds one payload. The state string tells the page which event it is, and fields that do
     * not apply are passed as 0.
     */
    private LiveUploadData data(String state, long taskId, long fileId, long progressBytes) {
        LiveUploadData data = new LiveUploadData();
        data.state = state;
        data.taskId = taskId;
        data.fileId = fileId;
        data.progressBytes = progressBytes;
        return data;
    }

    private NativeToJsMsg toJs() {
        return mAct.mNativeToJsMsg;
    }

    /**
     * Only logged, so the page hears of a failure once, through OnTaskFailed(String, long).
     */
    @Override
    public void OnTaskFailed(long taskId) {
        MLog.d(TAG, "OnTaskFailed " + taskId);
    }

    @Override
    public void OnTaskFinished(long taskId) {
        MLog.d(TAG, "OnTaskFinished " + taskId);
    }

    @Override
    public void OnTaskStarted(long taskId) {
        MLog.d(TAG, "OnTaskStarted " + taskId);
    }

    @Override
    public void OnReadyPlay(long taskId, long fileId) {
        MLog.d(TAG, "OnReadyPlay " + taskId + " " + fileId);
    }

    @Override
    public void OnReadyPlayNoDelay(long taskId, long fileId) {
        MLog.d(TAG, "OnReadyPlayNoDelay " + taskId + " " + fileId);
    }

    /**
     * Both progress overloads forward, so the page may receive one progress event from each.
     */
    @Override
    public void OnRefreshProgress(long taskId, long fileId, long progressBytes) {
        if (toJs() != null) {
            toJs().sendRefreshProgress(data("progress", taskId, fileId, progressBytes));
        }
    }

    @Override
    public void OnRefreshSpeed(long bytesPerSec) {
        MLog.d(TAG, "OnRefreshSpeed " + bytesPerSec);
    }

    /**
     * Only the file id is known here, so taskId and progress go out as 0. filePath is not
     * forwarded.
     */
    @Override
    public void OnTaskFailed(String filePath, long fileId) {
        if (toJs() != null) {
            toJs().sendTaskFailed(data("failed", 0, fileId, 0));
        }
    }

    @Override
    public void OnTaskFinished(String filePath, long fileId) {
        if (toJs() != null) {
            toJs().sendTaskFinished(data("finished", 0, fileId, 0));
        }
    }

    @Override
    public void OnRefreshProgress(String filePath, long taskId, long fileId, long progressBytes) {
        if (toJs() != null) {
            toJs().sendRefreshProgress(data("progress", taskId, fileId, progressBytes));
        }
    }
}
