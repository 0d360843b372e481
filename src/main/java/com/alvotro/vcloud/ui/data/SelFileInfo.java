/*
 * Mutable bean of a picked file's metadata: location, kind, thumbnail text, task id, pixel size,
 * byte size, two times, position, duration, screenshot size and an original flag. Every accessor
 * only stores or returns its field, with no checks. Numbers default to 0 and strings to null until
 * set.
 */
package com.alvotro.vcloud.ui.data;

/**
 * A file picked on the phone, as it is passed to the page (content is a base64 thumbnail) and on to the upload.
 */
public class SelFileInfo
{
	private String fileUrl;
	
	private String type;
	
	private String content;
	
	private String taskId;
	
	private int width;
	
	private int height;
	
	private long fileSize;
	
	/**
	 * shotTime and timestamp are separate values. Nothing here relates the two or fixes their
	 * units; they are whatever the setter's caller passes.
	 */
	private long shotTime;
	
	private long timestamp;
	
	/**
	 * Doubles default to 0.0, which is also a valid coordinate, so an unset position cannot be
	 * told apart from 0,0.
	 */
	private double latitude;
	
	private double longitude;
	
	private int mediaDuration;
	
	/**
	 * Size of the screenshot, kept apart from the width and height of the file itself.
	 */
	private int screenshotWidth;
	
	private int screenshotHeight;
	
	private boolean isOriginal;
	
	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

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

	public long getShotTime() {
		return shotTime;
	}

	public void setShotTime(long shotTime) {
		this.shotTime = shotTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getMediaDuration() {
		return mediaDuration;
	}

	public void setMediaDuration(int mediaDuration) {
		this.mediaDuration = mediaDuration;
	}

	public int getScreenshotWidth() {
		return screenshotWidth;
	}

	public void setScreenshotWidth(int screenshotWidth) {
		this.screenshotWidth = screenshotWidth;
	}

	public int getScreenshotHeight() {
		return screenshotHeight;
	}

	public void setScreenshotHeight(int screenshotHeight) {
		this.screenshotHeight = screenshotHeight;
	}

	/**
	 * Named getIsOriginal to pair with setIsOriginal, rather than the usual isOriginal form for a
	 * boolean.
	 */
	public boolean getIsOriginal() {
		return isOriginal;
	}

	public void setIsOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}
}
