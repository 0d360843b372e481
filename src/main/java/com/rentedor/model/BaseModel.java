/*
 * Keeps a file size as a long, 0 until setFileSize is called; PhotoModel extends it.
 */
package com.rentedor.model;

import java.io.Serializable;

/**
 * Fields shared by the photo and video models.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private long fileSize;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
