/*
 * Mutable holder of an uploaded file's pixel size, byte size and screenshot string, each only
 * stored and returned. The ints and the long default to 0, and screenshot to null, until set.
 */
package com.alvotro.vcloud.ui.data;

/**
 * What the upload server and the local file tell about an uploaded file; sent to the page in UploadStatus.
 */
public class UploadExtra
{
	private int width;
	
	private int height;
	
	private long fileSize;
	
	private String screenshot;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}
}
