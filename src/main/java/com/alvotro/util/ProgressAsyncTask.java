/*
 * AsyncTask base that owns a ProgressDialog through the inner ProgressCallback. Subclasses call
 * its onPreExecute, onProgressUpdate and onPostExecute from the matching task callbacks on the UI
 * thread. Work code reports progress through onProgressChanged, which goes through publishProgress
 * and so reaches onProgressUpdate on the UI thread. Cancelling the dialog only sets a flag that
 * the background work must poll through isCancel; the task itself is not cancelled.
 */
package com.alvotro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 带进度对话框的AsyncTask：子类在onPreExecute/onProgressUpdate/onPostExecute中调用pCallbackProgress，
 * 任务本身作为IProgressListener把进度交给publishProgress
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
        implements IProgressListener {

    protected final ProgressCallback pCallbackProgress;
    /**
     * Set by the dialog's cancel listener on the UI thread and read through isCancel.
     */
    private boolean mCancel = false;

    public ProgressAsyncTask(Context context, String title, Integer fileNum) {
        this(context, title, fileNum, false);
    }

    /**
     * @param cancel 对话框是否可以取消；取消后isCancel()为true
     */
    public ProgressAsyncTask(Context context, String title, Integer fileNum, Boolean cancel) {
        // A null cancel means the dialog cannot be cancelled.
        pCallbackProgress = new ProgressCallback(context, title, fileNum, cancel != null && cancel);
    }

    public boolean isCancel() {
        return mCancel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onProgressChanged(int progress) {
        // The Progress type must be Integer for this cast to hold where subclasses use the value.
        publishProgress((Progress) Integer.valueOf(progress));
    }

    /**
     * 进度对话框：显示标题和进度(有文件数时为"第几个/总数")
     */
    public class ProgressCallback {
        private final Context mContext;
        private final String mTitle;
        private final Integer mFileNum;
        private final boolean mCancelable;
        private ProgressDialog mDialog;

        ProgressCallback(Context context, String title, Integer fileNum, boolean cancelable) {
            mContext = context;
            mTitle = title;
            mFileNum = fileNum;
            mCancelable = cancelable;
        }

        public void onPreExecute() {
            // Must run before onProgressUpdate; until then mDialog is null and updates are
            // ignored.
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mTitle);
            mDialog.setCancelable(mCancelable);
            // Runs only if mCancelable allowed the dialog to be cancelled.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCancel = true;
                }
            });
            mDialog.show();
        }

        public void onProgressUpdate(Integer progress) {
            if (mDialog == null || progress == null) {
                return;
            }
            // With a file count, progress is shown as a count: title "Uploading", progress 3 and
            // mFileNum 5 give "Uploading 3/5". Otherwise it is shown as a percentage, such as
            // "Uploading 40%".
            if (mFileNum != null && mFileNum > 0) {
                mDialog.setMessage(mTitle + " " + progress + "/" + mFileNum);
            } else {
                mDialog.setMessage(mTitle + " " + progress + "%");
            }
        }

        public void onPostExecute() {
            // Does nothing if onPreExecute was never called or the dialog is already closed.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
