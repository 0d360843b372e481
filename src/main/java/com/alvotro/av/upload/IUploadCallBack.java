/*
 * Callback contract for upload events: task start, finish and failure by task id, playback
 * readiness and byte progress per file, overall speed in bytes per second, plus overloads that
 * identify a finished, failed or progressing file by its path.
 */
package com.alvotro.av.upload;

public interface IUploadCallBack {
	/*
	 * UploadTask失敗
	 */
	public void OnTaskFailed(long taskId);
	/*
	 * UploadTask完成
	 */
	public void OnTaskFinished(long taskId);
	/*
	 * UploadTask開始
	 */
	public void OnTaskStarted(long taskId);
	/*
	 * 可開始playBack
	 */
	public void OnReadyPlay(long taskId, long fileId);
	/*
	 * 立即可開始playBack
	 */
	public void OnReadyPlayNoDelay(long taskId, long fileId);
	/*
	 * Files件上載中
	 */
	public void OnRefreshProgress(long taskId, long fileId, long progressBytes);
	/*
	 * 上載速度刷新
	 */
	public void OnRefreshSpeed(long bytesPerSec);
	
	/*
	 * UploadTask失敗
	 */
	public void OnTaskFailed(String filePath, long fileId);
	
	/*
	 * UploadTask完成
	 */
	public void OnTaskFinished(String filePath,long fileId);
	/*
	 * Files件上載中
	 */
	public void OnRefreshProgress(String filePath, long taskId, long fileId, long progressBytes);
	
}
