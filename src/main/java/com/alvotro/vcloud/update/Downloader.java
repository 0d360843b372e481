/*
 * Downloads an update file through the shared DownLoadManager while a progress dialog shows how
 * far it has got. The constructor attaches a listener to the manager, and startDownload records
 * the update type and queues the task. When the download ends the listener closes the dialog, then
 * either opens the package installer for an app update or passes the archive to WebUpdater to
 * unpack a web update. The callbacks read mType and mUpdateProcessDialog, so startDownload must
 * run before the manager reports progress.
 */
package com.alvotro.vcloud.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanteMex.lib.StaticWrapper;
import com.alvotro.vcloud.download.DownLoadListener;
import com.alvotro.vcloud.download.DownLoadManager;
import com.alvotro.vcloud.download.DownLoadService;
import com.alvotro.vcloud.download.dbcontrol.FileHelper;
import com.alvotro.vcloud.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.util.UUID;

public class Downloader {

    /**
     * Values for mType, passed as the type argument of startDownload.
     */
    public static int TYPE_APP = 1;
    public static int TYPE_WEB = 2;
    DownLoadManager mDownLoadManager;
    private WebUpdater mWebUpdater = new WebUpdater();
    private int mType;
    Context mCtx;
    UpdateProcessDialog mUpdateProcessDialog;
    /**
     * The dialog is built fresh on every call. setMode is called only for forced updates, so
     * otherwise the dialog keeps its default and shows the cancel button.
     */
    private void showProcessDialog(CheckUpdateResultData result) {
        mUpdateProcessDialog = new UpdateProcessDialog(mCtx, mDownLoadManager);
        mUpdateProcessDialog.setCancelable(true);
        mUpdateProcessDialog.setTitle("视介升级");
        if (result.isForced) {
            mUpdateProcessDialog.setMode(result.isForced);
        }
        mUpdateProcessDialog.show();
    }
    /**
     * Sizes the dialog from the screen metrics after showing it. The window exists only once show
     * has run, which is why the attributes are changed here.
     */
    public void startDownload(String url, String fileName, int type, CheckUpdateResultData result) {
        showProcessDialog(result);

        WindowManager.LayoutParams ls = mUpdateProcessDialog.getWindow()
                .getAttributes();
        ls.gravity = Gravity.CENTER;
        //获取屏幕的高度和宽度
        WindowManager wm = (WindowManager) mCtx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);


        // Integer arithmetic: on a 1080x1920 screen the width is 1080*4/5 = 864 and the height is
        // 1920*7/23 = 584, truncated from 584.3.
        ls.width = metrics.widthPixels * 4 / 5;
        ls.height = metrics.heightPixels * 7 / 23;
        mUpdateProcessDialog.getWindow().setAttributes(ls);


        // mType is set before the task is added, so the listener's onSuccess sees the type of this
        // download.
        mType = type;
        // A random UUID is used as the task id, so every call queues a separate task, even for the
        // same url.
        mDownLoadManager.addTask(UUID.randomUUID()
                .toString(), url, fileName);
    }
    /**
     * Opens the downloaded file with ACTION_VIEW and the APK MIME type so the system installer
     * handles it. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mCtx is not an Activity.
     */
    private void doAppUpdate(SQLDownLoadInfo sqlDownLoadInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(sqlDownLoadInfo.getFilePath())),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
    }
    private class DownloadManagerListener implements DownLoadListener {

        @Override
        public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {

        }

        @Override
        public void onProgress(SQLDownLoadInfo sqlDownLoadInfo,
                               boolean isSupportBreakpoint) {
            // Only the download size is cast to float, so the division is in floating point. For
            // example 512 of 2048 gives 25. A file size of 0 gives NaN or Infinity, which the int
            // cast turns into 0 or Integer.MAX_VALUE.
            float p = ((float) sqlDownLoadInfo.getDownloadSize() / sqlDownLoadInfo.getFileSize()) * 100f;
            mUpdateProcessDialog.setProgress((int) p);
        }

        @Override
        public void onStop(SQLDownLoadInfo sqlDownLoadInfo,
                           boolean isSupportBreakpoint) {

        }

        @Override
        public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
            mUpdateProcessDialog.dismiss();
            Toast.makeText(StaticWrapper.APP_CONTEXT, "下载失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
            mUpdateProcessDialog.dismiss();
            // Only TYPE_APP and TYPE_WEB are handled. Any other type just closes the dialog.
            if (mType == TYPE_APP) {
                doAppUpdate(sqlDownLoadInfo);
            }
            if (mType == TYPE_WEB) {
                mWebUpdater.doUpdateWeb(sqlDownLoadInfo.getFilePath(), mCtx);
            }


        }
    }
    public Downloader(Context ctx)
    {
        mCtx = ctx;
        // Uses the manager shared by DownLoadService, sets its user and enables breakpoint support
        // before the listener is attached.
        this.mDownLoadManager = DownLoadService.getDownLoadManager();
        mDownLoadManager.changeUser("alvotro");
        mDownLoadManager.setSupportBreakpoint(true);

        this.mDownLoadManager.setAllTaskListener(new DownloadManagerListener());

        //----------------------------------------clear cache------------------------------------------------------------------
        if (mDownLoadManager.getAllTask().size() == 0)
        {
            clearCache();
        }

    }
    /*
     * 清除缓存
     * */
    private void clearCache() {
        AppUpdater.deleteFiles(FileHelper.getFileDefaultPath(), "apk");
    }
}
