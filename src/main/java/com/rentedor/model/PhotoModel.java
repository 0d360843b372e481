/*
 * Serializable photo record: path, id, coordinates and time added, plus the inherited file size.
 */
package com.rentedor.model;

import java.io.Serializable;

public class PhotoModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String originalPath;
	private int id;
	/**
	 * Coordinates default to 0.0, so an unset location reads the same as a real point at 0,0.
	 */
	private double longitude;
	private double latitude;
	/** MediaStore DATE_ADDED, in seconds */
	private long timestamp;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Multiply by 1000 before building a java.util.Date, which expects milliseconds.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
