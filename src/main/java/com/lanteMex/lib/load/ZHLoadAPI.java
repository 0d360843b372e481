/*
 * Contract for asynchronous transfer operations: V1 and V2 uploads, downloads, fetching a file as
 * a string and link conversion. Each reports its typed result or a Failture through the given
 * TaskCallback.
 */
package com.lanteMex.lib.load;

import android.content.Context;

import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.task.TaskCallback;

public interface ZHLoadAPI {

	public void uploadFile(Context context, HttpUploadInfo info, TaskCallback<UploadFileRes, Failture, Object> onCallback);

	public void uploadFileV2(Context context, HttpNewUploadInfo info, TaskCallback<UploadFileRes, Failture, Object> onCallback);

	public void downloadFile(HttpDownloadInfo info, TaskCallback<DownloadFileRes, Failture, Object> onCallback);

	public void getFile(HttpDownloadInfo info, TaskCallback<String, Failture, Object> onCallback);

	public void convertLink(Context context, String linkurl, TaskCallback<LinkToTemplateMgr.LinkConvertResult, Failture, Object> onCallback);
}
