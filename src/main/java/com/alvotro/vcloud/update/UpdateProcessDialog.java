/*
 * Dialog that shows download progress in a MyProgressBar, with a button that cancels. Forced mode
 * hides that button, and the back key is ignored, so a forced update cannot be left from the
 * dialog. Touching outside the dialog never closes it.
 */
package com.alvotro.vcloud.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvotro.vcloud.R;
import com.alvotro.vcloud.download.DownLoadManager;

public class UpdateProcessDialog extends Dialog {
    @Bind(R.id.progressbar_updown)
    MyProgressBar progressbarUpdown;
    @Bind(R.id.bt_process)
    TextView btProcess;
    public static int TYPE_FORCE = 1;
    public static int TYPE_USER = 2;
    /**
     * Read only in onCreate, which runs when the dialog is first shown, so setMode must be called
     * before show to take effect.
     */
    boolean isFu = false;
    DownLoadManager mDownLoadManager;
    Context context;

    public UpdateProcessDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public UpdateProcessDialog(Context context, DownLoadManager dm) {
        super(context);
        this.context = context;
        mDownLoadManager = dm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_process_dialog);
        this.setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        if (isFu) {
            btProcess.setVisibility(View.GONE);
        } else {
            btProcess.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.bt_process)
    public void handleCancel(){
        this.dismiss();
        mDownLoadManager.stopAllTask();
    }

    /**
     * Only stores the value. The bar picks it up the next time it draws.
     */
    public void setProgress(int p)
    {
        progressbarUpdown.setFlag(p);
    }

    /**
     * Left empty on purpose, so the back key never closes the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public void setMode(boolean ifo) {
        isFu = ifo;
    }
}
