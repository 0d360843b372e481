/*
 * Stand-in for com.alexbbb.uploadservice.AbstractUploadServiceReceiver (android-upload-service,
 * modified copy; not served): receives the local broadcasts of UploadService4Res on the main thread
 * and passes them to onProgress, onError and onCompleted.
 */
package com.alexbbb.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService4Res.BROADCAST_ACTION.equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra(UploadService4Res.UPLOAD_ID);
        switch (intent.getIntExtra(UploadService4Res.STATUS, 0)) {
            case UploadService4Res.STATUS_IN_PROGRESS:
                onProgress(uploadId, intent.getIntExtra(UploadService4Res.PROGRESS, 0));
                break;
            case UploadService4Res.STATUS_COMPLETED:
                onCompleted(uploadId, intent.getIntExtra(UploadService4Res.SERVER_RESPONSE_CODE, 0),
                        intent.getStringExtra(UploadService4Res.SERVER_RESPONSE_MESSAGE));
                break;
            case UploadService4Res.STATUS_ERROR:
                onError(uploadId, (Exception) intent.getSerializableExtra(UploadService4Res.ERROR_EXCEPTION));
                break;
            default:
                break;
        }
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter(UploadService4Res.BROADCAST_ACTION));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /** progress is the percentage of the request body sent, 0 to 100. */
    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    /** serverResponseMessage is the body of the server's answer. */
    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);
}
