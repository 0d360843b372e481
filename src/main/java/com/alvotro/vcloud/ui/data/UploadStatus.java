/*
 * Mutable per-upload record. The status code, file URL, message, type, extra details, task id and
 * delete flag are serialized to the page. The transient fields carry the native receiver, the
 * callback and the uploader. mCallback and mIndex are public, set directly or through
 * setmCallback, and nothing here ties them to the other fields.
 */
package com.alvotro.vcloud.ui.data;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alvotro.util.UploadCallback;
import com.alvotro.util.Uploader;

/**
 * State of one upload, reported to the page as JSON (Gson) and to the native callbacks. The
 * callback objects and the uploader are transient, so only the state reaches the page.
 */
public class UploadStatus
{
	public String mCallback;
	public int mIndex;
	public transient UploadCallback uploadCallback;
	/**
	 * Private and transient, so it is reached only through getUploader and setUploader and never
	 * serialized.
	 */
	private transient Uploader uploader;
	
	private int status;
	
	private String fileUrl;
	
	private String message;
	
	private String type;
	
	private UploadExtra extra;
	
	private String taskId;
	
	private boolean isNeedDelete;
	
	/**
	 * Differs from mCallback only by the capital B. mCallback is a serialized string, while this
	 * one is a transient receiver object.
	 */
	public transient AbstractUploadServiceReceiver mCallBack = null;

	public void setmCallback(String mCallback) {
		this.mCallback = mCallback;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public UploadExtra getExtra() {
		return extra;
	}

	public void setExtra(UploadExtra extra) {
		this.extra = extra;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public boolean getIsNeedDelete() {
		return isNeedDelete;
	}

	public void setIsNeedDelete(boolean isNeedDelete) {
		this.isNeedDelete = isNeedDelete;
	}

	public Uploader getUploader() {
		return uploader;
	}

	public void setUploader(Uploader uploader) {
		this.uploader = uploader;
	}
}
