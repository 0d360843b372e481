/*
 * Mirrors one key/value row of upload_manager. The KEY_ constants are the four keys
 * DBManager.InitDb seeds, one row each, and value holds that entry's number as an int.
 */
package com.alvotro.av.db;

import android.content.ContentValues;
import android.database.Cursor;

public class TUploadManager {
	
	public static final String TABLE_NAME = "upload_manager";

	public static final String KEY_STATUS = "status";
	
	public static final String KEY_UPLOAD_TOTAL_SIZE = "upload_total_size";
	public static final String KEY_UPLOAD_TODAY_SIZE = "upload_today_size";
	public static final String KEY_UPLOAD_MONTH_SIZE = "upload_month_size";

	public long id;
	public String key;
	public int value;
	
	public TUploadManager(){
	}
	
	public TUploadManager(long id, String key, int value) {
		this.id = id;
		this.key = key;
		this.value = value;
	}
	
	public TUploadManager(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.key = c.getString(c.getColumnIndex("key"));
		this.value = c.getInt(c.getColumnIndex("value"));
	}
	
	public TUploadManager(ContentValues cv) {
		this.id = cv.getAsLong("id");
		this.key = cv.getAsString("key");
		// The value is read as a long and narrowed, so "5000000000" parses to 5000000000L and
		// intValue keeps only the low 32 bits, giving 705032704; a NULL value throws
		// NullPointerException.
		this.value = cv.getAsLong("value").intValue();
	}
	
	@Override
	public String toString() {
		return "TUploadManager{" +
				"id=" + id +
				", key=" + key +
				", value=" + value +
				"}";
	}
	
	/**
	 * Omits id, so the map suits inserts and updates by key.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("key", key);
		contentValues.put("value", value);
		return contentValues;
	}
}
