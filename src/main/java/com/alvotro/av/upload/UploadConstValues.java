/*
 * Integer codes shared by the upload classes for priorities, task and manager states, task types
 * and per-file flags, as stored in the database columns these classes write.
 */
package com.alvotro.av.upload;

public class UploadConstValues {
	// 上传类型,优先级，暂定0为优先，1其次。
	public static final int UPLOAD_PRIORITY_LIVE = 0;
	public static final int UPLOAD_PRIORITY_VIDEOFILE = 1;
	
	/**
	 * Task status codes; a new task row starts with ALL_SIGN_FALSE.
	 */
	public static final int UPLAOD_TASK_STATUS_ALL_SIGN_FALSE = 0;
	public static final int UPLAOD_TASK_STATUS_ALL_SIGN_ING = 1;
	public static final int UPLAOD_TASK_STATUS_ALL_SIGN_TRUE = 2;
	
	/**
	 * Stored as the value of the upload_manager row keyed "status" by UploadManager.Start and
	 * Stop.
	 */
	public static final int UPLOAD_MANAGER_STATUS_NORMAL = 0;
	public static final int UPLOAD_MANAGER_STATUS_STOPPED = 1;
	
	/**
	 * Both live types get live priority in UploadTask's constructor; every other type gets
	 * video-file priority.
	 */
	public static final int UPLOAD_TASK_TYPE_LIVE = 0;
	public static final int UPLOAD_TASK_TYPE_LIVE_EXTEND = 1;
	public static final int UPLOAD_TASK_TYPE_VIDEOFILE = 2;
	
	public static final int UPLOAD_TASK_STATUS_NORMAL = 0;
	public static final int UPLOAD_TASK_STATUS_FINISHED = 1;
	public static final int UPLOAD_TASK_STATUS_END_ING = 2;
	public static final int UPLOAD_TASK_STATUS_END_FINISHED = 3;
	
	public static final int UPLOAD_FILE_TRUE = 1;
	public static final int UPLOAD_FILE_FALSE = 0;
	
	public static final int UPLOAD_FILE_STATUS_M3U8_FALSE = 0;
	public static final int UPLOAD_FILE_STATUS_M3U8_TRUE = 1;
	
	public static final int UPLOAD_FILE_STATUS_N_FILE_N_M3U8 = 0;
	public static final int UPLOAD_FILE_STATUS_Y_FILE_N_M3U8 = 1;
	public static final int UPLOAD_FILE_STATUS_Y_FILE_Y_M3U8 = 2;
	
	public static final int UPLOAD_FALSE = 0;
	public static final int UPLOAD_TRUE = 1;
	
}
