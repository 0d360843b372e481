/*
 * Public fields with no checks. The ids and the byte count are 0, and state is null, until set.
 */
package com.alvotro.vcloud.ui.data;

/**
 * Progress of a live recording's upload task, passed to the page's UploadingUpdateCallback.
 * state tells the three reports apart: "progress", "finished" or "failed".
 */
public class LiveUploadData
{
	public String state;
	public long taskId;
	public long fileId;
	public long progressBytes;
}
