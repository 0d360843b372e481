/*
 * Represents one upload task stored as a row in upload_task, with its media files as rows in
 * upload_file. Callers feed file data chunk by chunk through AddUploadFile, which writes file and
 * task totals under the DBManager lock and then notifies the UploadService. The current file's id,
 * path and running size persist between calls until that file's closing call. Other methods read
 * or update the task row by id.
 */
package com.alvotro.av.upload;

import android.content.ContentValues;

import com.alvotro.av.db.DBManager;
import com.alvotro.av.db.TUploadFile;
import com.alvotro.av.db.TUploadTask;
import com.alvotro.av.utils.Config;

import java.util.List;

public class UploadTask {
	private long mTaskId = -1;
	private DBManager mDBManager = null;
	/**
	 * State of the file being received in chunks; reset to -1, 0 and null once the file finishes.
	 */
	private long mCurrentFileId = -1;
	private long mCurrentFileSize = 0;
	/**
	 * Set only by the full constructor; AddUploadFile and SetCallBack use it.
	 */
	private UploadService mUploadService = null;
	private String mCurrentFilePath = null;
	
	public UploadTask(long task_id){
		mTaskId = task_id;
		mDBManager = DBManager.getInstance(null);
		if(mDBManager == null){
			throw new NullPointerException("DBManager have not created");
		}
		
		
	}
	
	public UploadTask(long task_id,
			int type,
			String server, 
			String uploadurl,
			String uuid,
			String title,
			long contextID,
			long userID
			){
		mDBManager = DBManager.getInstance(null);
		if(mDBManager == null){
			throw new NullPointerException("DBManager have not created");
		}
		mUploadService = UploadService.getInstance();
		
		long time_end = 0;
		long time_start = 0;
		
		// An id of -1 means a new task: a row is inserted and its generated id kept; any other id
		// is used as given.
		if(task_id == -1){
			long priority;
			// Live tasks get priority 0 and the current time as start; video-file tasks get
			// priority 1 and a start time of 0.
			if(type == UploadConstValues.UPLOAD_TASK_TYPE_LIVE || type == UploadConstValues.UPLOAD_TASK_TYPE_LIVE_EXTEND){
				priority = UploadConstValues.UPLOAD_PRIORITY_LIVE;
				time_end = 0;
				time_start = System.currentTimeMillis();
			}else{
				priority = UploadConstValues.UPLOAD_PRIORITY_VIDEOFILE;
			}
			// 新任务写入数据库
			TUploadTask task_db = new TUploadTask(
					-1,
					type,
					UploadConstValues.UPLAOD_TASK_STATUS_ALL_SIGN_FALSE,
					server, 
					uploadurl,
					uuid,
					(int) priority,
					0,
					0,
					0,
					title,
					0, 
					time_start,
					time_end,
					0,0,0, 
					contextID,
					userID
			);
			
			mTaskId = mDBManager.InsertRecord("upload_task", task_db.toContentValues());
			
		}else{
			mTaskId = task_id;
		}
	}
	
	public long GetTaskId(){
		return mTaskId;
	}
	
	/**
	 * Classifies each call by offset, size and bfinished: first chunk (0, >0, false), closing call
	 * (0, 0, true), whole file at once (0, >0, true) or middle chunk (>0, >0, false); anything
	 * else throws. For example, (0, 100, false), (100, 50, false), then (0, 0, true) with duration
	 * 5 leave valid_size 150 in the file row and add 150 bytes and 5 to the task totals.
	 */
	public void AddUploadFile(String filepath, int ftype, int offset, int size, boolean bfinished, int duration){
		boolean bneed_notify_new_file = false;
		boolean bneed_notify_new_data = false;
		boolean bneed_init_fileid = false;

		// UnLock runs in the finally block, so every throw below still releases the lock.
		mDBManager.Lock();
		try {
		// Inserts the file row and starts the running size at this chunk's size.
		if(offset == 0 && size > 0 && !bfinished){//第一块数据
			// 新的文件开始
			TUploadFile upfile_db  = new TUploadFile(-1, mTaskId, filepath, size,
                    0, 0,0, 0, 
                    ftype,0);
			mCurrentFileId = mDBManager.InsertRecord("upload_file",upfile_db.toContentValues());
			mCurrentFileSize = size;
			mCurrentFilePath = filepath;
			
			bneed_notify_new_file = true;
			bneed_notify_new_data = true;
		}else if(offset == 0 && size == 0 && bfinished){//最后一块数据
			// The closing call must name the file opened by the first chunk; paths compare
			// case-insensitively.
			if(!mCurrentFilePath.equalsIgnoreCase(filepath)){
				throw new IllegalStateException("current live file is " + mCurrentFilePath + " filepaht = " + filepath);
			}

			// 更新文件信息
			List<ContentValues> cv_files = mDBManager.Query("upload_file","id = ?",new String[]{String.valueOf(mCurrentFileId)} , null, null);
			TUploadFile upfile_db  = new TUploadFile(cv_files.get(0));
			ContentValues cv_file = new ContentValues();
			cv_file.put("valid_size", mCurrentFileSize);
			cv_file.put("file_is_complete", UploadConstValues.UPLOAD_TRUE);
			cv_file.put("duration", duration);
			mDBManager.UpdateRecord("upload_file", cv_file, "id = ?", new String[]{String.valueOf(upfile_db.id)});

			// 更新任务信息
			List<ContentValues> cv_tasks = mDBManager.Query("upload_task","id = ?",new String[]{String.valueOf(mTaskId)} , null, null);
			TUploadTask task_db  = new TUploadTask(cv_tasks.get(0));
			ContentValues cv_task = new ContentValues();
			// Totals add onto the values read from the row, so each file's size and duration are
			// counted once, at its closing call.
			cv_task.put("total_size", task_db.total_size + mCurrentFileSize);
			cv_task.put("duration", task_db.duration + duration);
			mDBManager.UpdateRecord("upload_task", cv_task, "id = ?", new String[]{String.valueOf(mTaskId)});
			
			bneed_notify_new_data = true;
			bneed_init_fileid = true;
		}else if(offset == 0 && size > 0 && bfinished){//第一块也是最后一块
			// 新的文件开始
			TUploadFile upfile_db  = new TUploadFile(-1, mTaskId, filepath, size,
                    0, 0,1, duration, 
                    ftype,0);
			// mCurrentFileSize and mCurrentFilePath are set so SetPts sees this file's values.
			mCurrentFileId = mDBManager.InsertRecord("upload_file",upfile_db.toContentValues());
			mCurrentFileSize = size;
			mCurrentFilePath = filepath;

			// 更新任务信息
			List<ContentValues> cv_tasks = mDBManager.Query("upload_task","id = ?",new String[]{String.valueOf(mTaskId)} , null, null);
			TUploadTask task_db  = new TUploadTask(cv_tasks.get(0));
			ContentValues cv_task = new ContentValues();
			cv_task.put("total_size", task_db.total_size + size);
			cv_task.put("duration", task_db.duration + duration);
			mDBManager.UpdateRecord("upload_task", cv_task, "id = ?", new String[]{String.valueOf(mTaskId)});
			
			// A single-call file sends no data notification; only SetPts reports it before the
			// state resets.
			bneed_init_fileid = true;
		}else if(offset > 0 && size > 0 && !bfinished){//中间数据
			if(!mCurrentFilePath.equalsIgnoreCase(filepath)){
				throw new IllegalStateException("current live file is " + mCurrentFilePath + " filepaht = " + filepath);
			}
			// Middle chunks only grow the running size; the file row is not updated until the
			// closing call.
			mCurrentFileSize += size;
			bneed_notify_new_data = true;
		}else{
			throw new IllegalStateException("AddUploadFile filepath = " + filepath + 
					" offset = " + offset + 
					" size = " + size +
					" bfinished = " + bfinished +
					" duration = " + duration);
		}
		// 通知mUploadService更新文件信息
		mUploadService.SetPts(mCurrentFileId, filepath,duration,mCurrentFileSize, bfinished);
		} finally {
			mDBManager.UnLock();
		}
		// 通知UploadService
		if(bneed_notify_new_file){
			mUploadService.NofityNewFile();
		}
		if(bneed_notify_new_data){
			mUploadService.NotifyFileData(mCurrentFileId, mCurrentFileSize,bfinished,duration, ftype);
		}
		// Clears current-file state only after notifying, so the next first chunk starts fresh.
		if(bneed_init_fileid){
			mCurrentFileSize = 0;
			mCurrentFileId = -1;
			mCurrentFilePath = null;
		}
	}
	
	public TUploadTask GetStatus(){
		List<ContentValues> cv_tasks = mDBManager.Query("upload_task","id = ?",new String[]{String.valueOf(mTaskId)} , null, null);
		// Throws if the task row no longer exists, since get(0) runs on an empty list; getDuration
		// and getSize return 0 instead.
		TUploadTask task_db  = new TUploadTask(cv_tasks.get(0));
		
		return task_db;
	}
	
	/**
	 * Marks the live part finished or not and stamps the completion time as now, in milliseconds.
	 */
	public void SetStatus(boolean blive_end){
		long live_complete_time = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("live_is_finished", blive_end);
		cv.put("live_complete_time", live_complete_time);
		
		mDBManager.UpdateRecord("upload_task", cv, 
				"id = ?", new String[]{String.valueOf(mTaskId)});
		
		Config.Log(this," SetStatus live end ");
	}
	
	public void SetCallBack(IUploadCallBack callback){
		mUploadService.RegistTaskCallback(mTaskId, callback);
	}
	
	public void Start(){
		ContentValues cv = new ContentValues();
		cv.put("upload_status", UploadConstValues.UPLOAD_TASK_STATUS_NORMAL);
		mDBManager.UpdateRecord("upload_task", cv, 
				"id = ?", new String[]{String.valueOf(mTaskId)});
	}
	
	public void Pause(){
		//TODO 待定
	}
	
	public void Remove(){
		// Deletes the task's file rows before the task row itself.
		mDBManager.DeleteRecord("upload_file", "task_id = ?", new String[]{String.valueOf(mTaskId)});
		mDBManager.DeleteRecord("upload_task", "id = ?", new String[]{String.valueOf(mTaskId)});
	}

	public long getDuration() {
		List<ContentValues> cv_tasks = mDBManager.Query("upload_task","id = ?",new String[]{String.valueOf(mTaskId)} , null, null);
		if(cv_tasks.size()<1){
			return 0;
		}
		TUploadTask task_db  = new TUploadTask(cv_tasks.get(0));
		return task_db.duration;
	}
	public long getSize() {
		List<ContentValues> cv_tasks = mDBManager.Query("upload_task","id = ?",new String[]{String.valueOf(mTaskId)} , null, null);
		if(cv_tasks.size()<1){
			return 0;
		}
		TUploadTask task_db  = new TUploadTask(cv_tasks.get(0));
		return task_db.total_size;
	}
}
