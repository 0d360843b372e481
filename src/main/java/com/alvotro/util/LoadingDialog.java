/*
 * Holds at most one progress dialog for the whole process. show always dismisses the previous
 * dialog before creating a new one on the given activity, and dismissDialog drops the reference so
 * the next show starts fresh.
 */
package com.alvotro.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 全局唯一的加载中对话框，同一时间只显示一个
 */
public class LoadingDialog {

    private static LoadingDialog mLoadingDialog;
    private ProgressDialog mDialog;

    private LoadingDialog() {
    }

    public static synchronized LoadingDialog getInstance() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog();
        }
        return mLoadingDialog;
    }

    /**
     * 显示加载框，已经在显示的先关掉
     *
     * @param msg        提示文字
     * @param cancelable 是否可以按返回键取消
     */
    public void show(Activity act, String msg, boolean cancelable) {
        dismissDialog();
        // The old dialog is dismissed even when no new one will be shown, so a call with a null or
        // finishing activity just clears any dialog.
        if (act == null || act.isFinishing()) {
            return;
        }
        mDialog = new ProgressDialog(act);
        mDialog.setMessage(msg);
        mDialog.setCancelable(cancelable);
        // A touch outside never cancels the dialog; only back does, and only when cancelable is
        // true.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            // dismiss can throw once the dialog's window is gone, for example after its activity
            // was destroyed; the reference is dropped either way.
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDialog = null;
        }
    }
}
