/*
 * Creates upload tasks, lists existing ones from the upload_task table, and switches a global
 * normal or stopped flag in the upload_manager table. All work goes through the shared DBManager,
 * which must exist before this class is constructed.
 */
package com.alvotro.av.upload;

import android.content.ContentValues;

import com.alvotro.av.db.DBManager;
import com.alvotro.av.db.TUploadTask;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	private DBManager mDBManager = null;
	
	public UploadManager(){
		// Fails fast if DBManager yields no instance for a null argument.
		mDBManager = DBManager.getInstance(null);
		if(mDBManager == null){
			throw new NullPointerException("DBManager have not created");
		}
	}
	
	public UploadTask CreateUploadTask(
			int type,
			String server, 
			String uploadurl,
			String uuid,
			String title,
			long contextID,
			long userID
			){
		// 创建实际维护任务的类
		UploadTask task = new UploadTask(-1,type,server,uploadurl,uuid,title,contextID,userID);
		
		// 返回任务句柄
		return task;
	}
	
	public ArrayList<UploadTask> EnumerateUploadTask(int status){
		ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();
		
		// Reads every upload_task row and wraps each id in an UploadTask, which queries the row
		// again whenever its data is asked for.
		List<ContentValues> cv_tasks = mDBManager.Query("upload_task", null, null, null, null);
		for(int i = 0;i < cv_tasks.size(); i++){
			TUploadTask uptask_db = new TUploadTask(cv_tasks.get(i));
			UploadTask task = new UploadTask(uptask_db.id);
			tasks.add(task);
		}
		
		return tasks;
	}
	
	public void Start(){
		ContentValues cv = new ContentValues();
		cv.put("value", UploadConstValues.UPLOAD_MANAGER_STATUS_NORMAL);
		mDBManager.UpdateRecord("upload_manager", cv, "key = ?", new String[]{"status"});
	}
	
	public void Stop(){
		ContentValues cv = new ContentValues();
		cv.put("value", UploadConstValues.UPLOAD_MANAGER_STATUS_STOPPED);
		mDBManager.UpdateRecord("upload_manager", cv, "key = ?", new String[]{"status"});
	}
}
