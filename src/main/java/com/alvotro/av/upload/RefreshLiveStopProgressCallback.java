/*
 * Callback reporting file progress with timings, then completion with file duration.
 */
package com.alvotro.av.upload;

public interface RefreshLiveStopProgressCallback {
	public void refresh(String fileName,long size, long halfWorkTime, long workTime);
	public void finish(String filePath,long fileDuration);
}
