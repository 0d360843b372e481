/*
 * Mutable record for one transcode job: its upload entry, frame count, progress, result code,
 * callback and output file. The numeric fields start at zero. They are public and also have
 * getters and setters, so both routes read and change the same values.
 */
package com.alvotro.util;

import com.alvotro.vcloud.ui.data.FileUpload;

import java.io.File;

public class TransCodeStatus {

	private FileUpload mFileObj;
	public long mFrameCount = 0;
	public double mProgress = 0 ;
	public int mResult = 0;
	/**
	 * No accessor exists for this field; callers assign it directly.
	 */
	public UploadCallback mCallback;
	private File outFile;

	public File getOutFile() {
		return outFile;
	}

	public void setOutFile(File outFile) {
		this.outFile = outFile;
	}

	public FileUpload getmFileObj() {
		return mFileObj;
	}
	public void setmFileObj(FileUpload mFileObj) {
		this.mFileObj = mFileObj;
	}
	public long getmFrameCount() {
		return mFrameCount;
	}

	public void setmFrameCount(long mFrameCount) {
		this.mFrameCount = mFrameCount;
	}

	public double getmProgress() {
		return mProgress;
	}

	public void setmProgress(double mProgress) {
		this.mProgress = mProgress;
	}

	public int getmResult() {
		return mResult;
	}

	public void setmResult(int mResult) {
		this.mResult = mResult;
	}


}
