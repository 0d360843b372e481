/*
 * Pairs an index and callback name with a FileUpload object kept behind a getter and setter.
 */
package com.alvotro.vcloud.ui.data;

public class UploadImageStatus
{
	public int mIndex;
	
	public String mCallback;
	
	private FileUpload mFileObj;

	public FileUpload getmFileObj() {
		return mFileObj;
	}

	public void setmFileObj(FileUpload mFileObj) {
		this.mFileObj = mFileObj;
	}
	
}
