package com.alvotro.vcloud.download;

import com.alvotro.vcloud.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * Callbacks for one download's lifecycle; each receives the SQLDownLoadInfo of the task concerned.
 */
public interface DownLoadListener {

    /**
     * 开始下载
     *
     * @param info
     */
    void onStart(SQLDownLoadInfo info);


    /**
     * 连接服务器成功
     */
    void onSuccess(SQLDownLoadInfo info);

    /**
     * 进度更新
     *
     * @param info
     * @param isDownloading
     */
    void onProgress(SQLDownLoadInfo info, boolean isDownloading);

    /**
     * 结束下载
     *
     * @param info
     * @param isSuccess
     */
    void onStop(SQLDownLoadInfo info, boolean isSuccess);


    /**
     * 下载错误
     *
     * @param info
     */
    void onError(SQLDownLoadInfo info);
}
