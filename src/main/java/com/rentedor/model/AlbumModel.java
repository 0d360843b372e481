/*
 * Serializable album entry holding a name, an item count, a cover path and a chosen flag.
 */
package com.rentedor.model;

import java.io.Serializable;

/**
 * 相册: name, number of items and the path of the cover picture.
 */
public class AlbumModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int count;
	private String recent;
	/**
	 * Chosen flag; AlbumAdapter shows its mark only when true.
	 */
	private boolean isCheck;

	public AlbumModel(String name, int count, String recent) {
		this.name = name;
		this.count = count;
		this.recent = recent;
	}

	public AlbumModel(String name, int count, String recent, boolean isCheck) {
		this(name, count, recent);
		this.isCheck = isCheck;
	}

	public void increaseCount() {
		// Raises the count by one from whatever the constructor received.
		count++;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getRecent() {
		return recent;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
