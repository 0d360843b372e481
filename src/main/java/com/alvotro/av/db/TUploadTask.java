/*
 * Mirrors one row of upload_task, the per-upload record holding server, url, uuid, sizes, flags
 * and times, plus the context_id and user_id columns added in schema version 2. Like the other row
 * classes, it can be built from values, a positioned Cursor or a Query ContentValues, and
 * toContentValues produces the column map used for writes. DBManager.InitDb builds one from each
 * unfinished row to get its id.
 */
package com.alvotro.av.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

public class TUploadTask {
	
	public static final String TABLE_NAME = "upload_task";

	public long id;
	public int type;
	public int upload_status;
	public String server;
	public String url;
    public String uuid;
	public int priority;
	public long uploaded_size;
	public long total_size;
	public int live_is_finished; // 0直播未结束 1直播结束
	public String title;
	public long duration;
	public long live_create_time;
	public long live_complete_time;
	public long upload_start_time;
	public long upload_complete_time;
	public int status;
    /**
     * Added by the version 2 upgrade with DEFAULT 0, so rows from a version 1 database read as 0
     * here.
     */
    public long context_id;
    public long user_id;

	public TUploadTask() {
	}
	
	/**
	 * The arguments follow the column order of the upload_task table in DBHelper.
	 */
	public TUploadTask(long id, int type, int upload_status, String server, String url, String uuid,
					   int priority, long uploaded_size, long total_size, int live_is_finished, String title,
					   long duration, long live_create_time, long live_complete_time, long upload_start_time,
					   long upload_complete_time, int status, long context_id, long user_id) {
		super();
		this.id = id;
		this.type = type;
		this.upload_status = upload_status;
		this.server = server;
		this.url = url;
        this.uuid = uuid;
		this.priority = priority;
		this.uploaded_size = uploaded_size;
		this.total_size = total_size;
		this.live_is_finished = live_is_finished;
		this.title = title;
		this.duration = duration;
		this.live_create_time = live_create_time;
		this.live_complete_time = live_complete_time;
		this.upload_start_time = upload_start_time;
		this.upload_complete_time = upload_complete_time;
		this.status = status;
        this.context_id = context_id;
        this.user_id = user_id;
	}
	
	@SuppressLint("SimpleDateFormat")
	public TUploadTask(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("id"));
		this.type = c.getInt(c.getColumnIndex("type"));
		this.upload_status = c.getInt(c.getColumnIndex("upload_status"));
		this.server = c.getString(c.getColumnIndex("server"));
		this.url = c.getString(c.getColumnIndex("url"));
        this.uuid = c.getString(c.getColumnIndex("uuid"));
		this.priority = c.getInt(c.getColumnIndex("priority"));
		// Sizes are read as long, as the ContentValues constructor reads them with getAsLong.
		this.uploaded_size = c.getLong(c.getColumnIndex("uploaded_size"));
		this.total_size = c.getLong(c.getColumnIndex("total_size"));
		this.live_is_finished = c.getInt(c.getColumnIndex("live_is_finished"));
		this.title = c.getString(c.getColumnIndex("title"));
		this.duration = c.getLong(c.getColumnIndex("duration"));
		this.live_create_time = c.getLong(c.getColumnIndex("live_create_time"));
		this.live_complete_time = c.getLong(c.getColumnIndex("live_complete_time"));
		this.upload_start_time = c.getLong(c.getColumnIndex("upload_start_time"));
		this.upload_complete_time = c.getLong(c.getColumnIndex("upload_complete_time"));
		this.status = c.getInt(c.getColumnIndex("status"));
        this.context_id = c.getLong(c.getColumnIndex("context_id"));
        this.user_id = c.getLong(c.getColumnIndex("user_id"));
	}
	
	@SuppressLint("SimpleDateFormat")
	public TUploadTask(ContentValues cv) {
		this.id = cv.getAsLong("id");
		this.type = cv.getAsInteger("type");
		this.upload_status = cv.getAsInteger("upload_status");
		this.server = cv.getAsString("server");
		this.url = cv.getAsString("url");
        this.uuid = cv.getAsString("uuid");
		this.priority = cv.getAsInteger("priority");
		this.uploaded_size = cv.getAsLong("uploaded_size");
		this.total_size = cv.getAsLong("total_size");
		this.live_is_finished = cv.getAsInteger("live_is_finished");
		this.title = cv.getAsString("title");
		this.duration = cv.getAsLong("duration");
		this.live_create_time = cv.getAsLong("live_create_time");
		// live_complete_time may hold the System.currentTimeMillis stamp written by InitDb, which
		// is far above the int maximum of 2147483647 and needs a long.
		this.live_complete_time = cv.getAsLong("live_complete_time");
		this.upload_start_time = cv.getAsLong("upload_start_time");
		this.upload_complete_time = cv.getAsLong("upload_complete_time");
		this.status = cv.getAsInteger("status");
        this.context_id = cv.getAsLong("context_id");
        this.user_id = cv.getAsLong("user_id");
	}
	
	@Override
	public String toString() {
		return "TUploadManager{" +
				"id=" + id +
				", type=" + type +
				", upload_status=" + upload_status +
				", server=" + server +
				", url=" + url +
				", uuid=" + uuid +
				", priority=" + priority +
				", uploaded_size=" + uploaded_size +
				", total_size=" + total_size +
				", live_is_finished=" + live_is_finished +
				", title=" + title +
				", duration=" + duration +
				", live_create_time=" + live_create_time +
				", live_complete_time=" + live_complete_time +
				", upload_start_time=" + upload_start_time +
				", upload_complete_time=" + upload_complete_time +
				", status=" + status +
                ", context_id=" + context_id +
                ", user_id=" + user_id +
				"}";
	}
	
	/**
	 * id is omitted, so inserts get a new AUTOINCREMENT id and updates keep the row's key. All
	 * eighteen other columns are written, and a null server, url, uuid or title is stored as SQL
	 * NULL.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("type", type);
		contentValues.put("upload_status", upload_status);
		contentValues.put("server", server);
		contentValues.put("url", url);
        contentValues.put("uuid", uuid);
		contentValues.put("priority", priority);
		contentValues.put("uploaded_size", uploaded_size);
		contentValues.put("total_size", total_size);
		contentValues.put("live_is_finished", live_is_finished);
		contentValues.put("title", title);
		contentValues.put("duration", duration);
		contentValues.put("live_create_time", live_create_time);
		contentValues.put("live_complete_time", live_complete_time);
		contentValues.put("upload_start_time", upload_start_time);
		contentValues.put("upload_complete_time", upload_complete_time);
		contentValues.put("status", status);
        contentValues.put("context_id", context_id);
        contentValues.put("user_id", user_id);
		return contentValues;
	}
}
