/*
 * Mirrors one row of the upload_file table as a plain object with public fields. It can be built
 * from explicit values, from a Cursor positioned on a row, or from the ContentValues that
 * DBManager.Query returns, and it turns back into ContentValues for inserts and updates. The
 * column names written here must match the CREATE TABLE statement in DBHelper.
 */
package com.alvotro.av.db;

import android.content.ContentValues;
import android.database.Cursor;

public class TUploadFile {

	public static final String TABLE_NAME = "upload_file";

	public long id;
	public long task_id;
	public String filepath;
	public long valid_size;
	public long uploaded_size;
	public int upload_is_complete;
	public int file_is_complete;
	public long duration;
	public int file_type;
	public int status;
	
	public TUploadFile(){
	}
	
	public TUploadFile(long id, long task_id, String filepath, long valid_size,
			long uploaded_size, int upload_is_complete, int file_is_complete,
			long duration, int file_type, int status) {
		super();
		this.id = id;
		this.task_id = task_id;
		this.filepath = filepath;
		this.valid_size = valid_size;
		this.uploaded_size = uploaded_size;
		this.upload_is_complete = upload_is_complete;
		this.file_is_complete = file_is_complete;
		this.duration = duration;
		this.file_type = file_type;
		this.status = status;
	}
	
	/**
	 * The cursor must already be on a row, and every column is read by name, so column order
	 * doesn't matter.
	 */
	public TUploadFile(Cursor c) {
		id = c.getLong(c.getColumnIndex("id"));
		task_id = c.getLong(c.getColumnIndex("task_id"));
		filepath = c.getString(c.getColumnIndex("filepath"));
		valid_size = c.getLong(c.getColumnIndex("valid_size"));
		uploaded_size = c.getLong(c.getColumnIndex("uploaded_size"));
		upload_is_complete = c.getInt(c.getColumnIndex("upload_is_complete"));
		file_is_complete = c.getInt(c.getColumnIndex("file_is_complete"));
		duration = c.getLong(c.getColumnIndex("duration"));
		file_type = c.getInt(c.getColumnIndex("file_type"));
		status = c.getInt(c.getColumnIndex("status"));
	}
	
	/**
	 * Values from Query arrive as strings, which getAsLong and getAsInteger parse, so "42" becomes
	 * 42. A missing or NULL numeric column yields null, and unboxing it throws
	 * NullPointerException.
	 */
	public TUploadFile(ContentValues cv) {
		id = cv.getAsLong("id");
		task_id = cv.getAsLong("task_id");
		filepath = cv.getAsString("filepath");
		valid_size = cv.getAsLong("valid_size");
		uploaded_size = cv.getAsLong("uploaded_size");
		upload_is_complete = cv.getAsInteger("upload_is_complete");
		file_is_complete = cv.getAsInteger("file_is_complete");
		duration = cv.getAsLong("duration");
		file_type = cv.getAsInteger("file_type");
		status = cv.getAsInteger("status");
	}
	
	@Override
	public String toString() {
		return "TUploadFile{" +
				"id=" + id +
				", task_id=" + task_id +
				", filepath=" + filepath +
				", valid_size=" + valid_size +
				", uploaded_size=" + uploaded_size +
				", upload_is_complete=" + upload_is_complete +
				", file_is_complete=" + file_is_complete +
				", duration=" + duration +
				", file_type=" + file_type +
				", status=" + status +
				"}";
	}
	
	/**
	 * id is left out so that an insert gets a fresh AUTOINCREMENT id and an update never rewrites
	 * the key; callers pass the id in the where clause instead.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("task_id", task_id);
		contentValues.put("filepath", filepath);
		contentValues.put("valid_size", valid_size);
		contentValues.put("uploaded_size", uploaded_size);
		contentValues.put("upload_is_complete", upload_is_complete);
		contentValues.put("file_is_complete", file_is_complete);
		contentValues.put("duration", duration);
		contentValues.put("file_type", file_type);
		contentValues.put("status", status);
		return contentValues;
	}
}
