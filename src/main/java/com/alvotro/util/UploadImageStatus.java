/*
 * Pairs a FileUpload record with its UploadCallback; only the record has accessors.
 */
package com.alvotro.util;

import com.alvotro.vcloud.ui.data.FileUpload;

public class UploadImageStatus {

	private FileUpload mFileObj;
	public UploadCallback mCallback;


	public FileUpload getmFileObj() {
		return mFileObj;
	}
	public void setmFileObj(FileUpload mFileObj) {
		this.mFileObj = mFileObj;
	}


}
