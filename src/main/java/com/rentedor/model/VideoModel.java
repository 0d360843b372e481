/*
 * Holds the details of one video file: path, MIME type, title and thumbnail data. getThumbPath
 * asks the platform media store for a thumbnail file path the first time it is needed and keeps
 * the result for later calls. The public fields are plain holders that callers read and write
 * directly.
 */
package com.rentedor.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

public class VideoModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String originalPath;
	private String mimeType;
	private String title;
	//---------存入读取
	public int position;
	public long _id;
	public int duration;
	public String resolution;//分辨率
	public String thumb;// 视频缩略图路径
	public long added_time;
	public long last_access_time;// 最后播放时间
	/**
	 * Null means not yet resolved. getThumbPath fills it, and setThumbPath can preset it so that
	 * no query is made.
	 */
	private String thumbPath;
	private int thumbId;
	
	
	public  String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	// 根据视频id获取对应的视频缩略图
	public  String getThumbPath(Context ctx) {
		// The query runs only while no path is stored. If the store returns no row, thumbPath
		// stays null and the next call queries again.
		if (thumbPath==null) {
			String[] projection = {MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID};
			ContentResolver crThumb = ctx.getContentResolver();
			String thumbWhere = MediaStore.Video.Thumbnails.VIDEO_ID+"=?";
			// thumbId is bound as text to the VIDEO_ID placeholder, so the lookup depends on
			// setThumbId having been given the media-store id of this video.
			String []thumbSelectionArgs = new String[]{thumbId+""};
			Cursor cur = crThumb.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, thumbWhere, thumbSelectionArgs, null);
			// Only the first matching row is used, and the cursor is closed whether or not a row
			// was found.
			if (cur.moveToFirst()) {
				String thumbpath = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				setThumbPath(thumbpath);
			}
			cur.close();
		}
		return thumbPath;
	}


	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public int getThumbId() {
		return thumbId;
	}

	public void setThumbId(int thumbId) {
		this.thumbId = thumbId;
	}



}
