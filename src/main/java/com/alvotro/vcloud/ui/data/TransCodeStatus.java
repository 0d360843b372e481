/*
 * Mutable state for one transcoding job: an index, a callback name, frame count, progress and
 * result counters starting at zero, the FileUpload object and the output File. The counters are
 * public and also have getters and setters, so either route changes the same value.
 */
package com.alvotro.vcloud.ui.data;

import java.io.File;

public class TransCodeStatus
{
	public int mIndex;
	
	public String mCallback;
	
	public long mFrameCount = 0;
	
	public double mProgress = 0;
	
	public int mResult = 0;
	
	private FileUpload mFileObj;
	
	private File outFile;
	
	public File getOutFile()
	{
		return outFile;
	}

	public void setOutFile(File outFile)
	{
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
