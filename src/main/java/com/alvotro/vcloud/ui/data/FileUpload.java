/*
 * Mutable holder that pairs an upload's address, kind and task id with the picker's SelFileInfo.
 * No field is checked, so any of them may be null.
 */
package com.alvotro.vcloud.ui.data;

/**
 * One file to upload: its local path or uploaded URL, its type ("image"/"video"), its task id and what the picker found out about it.
 */
public class FileUpload
{
	private String url;
	
	private String type;
	
	private String taskId;
	
	/**
	 * Stored by reference, not copied, so a change made through getFileInfo is seen by every
	 * holder of that object.
	 */
	private SelFileInfo fileInfo;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public SelFileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(SelFileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
