/*
 * Serializable holder for one audio item's path, size, date added, mime type and title, filled one
 * by one through setters.
 */
package com.rentedor.model;

import java.io.Serializable;

/**
 * One audio row; size and dateAdded keep the MediaStore text unparsed.
 */
public class AudioModel implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String originalPath;
	/**
	 * Every field is null until its setter runs.
	 */
	private String size;
	private String dateAdded;
	private String mime;
	private String title;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
