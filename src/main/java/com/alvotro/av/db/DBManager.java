/*
 * Holds a single writable connection to the upload database and offers insert, update, delete and
 * query helpers over it, returning rows as ContentValues whose values are all strings. The first
 * getInstance call with a non-null Context opens the database, runs InitDb to reset upload state
 * and fetches the UploadService. Close stops that service, closes the connection and clears the
 * singleton, so the next getInstance starts over. An exposed ReentrantLock lets callers serialize
 * multi-step work, but the helpers themselves don't take it.
 */
package com.alvotro.av.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.alvotro.av.upload.UploadService;
import com.alvotro.av.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DBManager {
	private static DBManager mInstance = null;
	/**
	 * UnLock must be called from the same thread that called Lock, once per Lock, or ReentrantLock
	 * throws IllegalMonitorStateException.
	 */
	Lock lock = null;
    private DBHelper mHelper;
    private SQLiteDatabase mDb;
	
	private DBManager(Context context) {
		mHelper = new DBHelper(context);
		mDb = mHelper.getWritableDatabase();
		lock = new ReentrantLock();
	}
	
	/**
	 * After creation the context argument is ignored, and before creation a null context returns
	 * null. mInstance is assigned before InitDb because InitDb works through it, so if InitDb
	 * throws, later calls get the instance without running InitDb again.
	 */
	public static DBManager getInstance(Context context) {
        if(mInstance == null && context != null) {
        	mInstance = new DBManager(context);
            InitDb();
            mUploadService = UploadService.getInstance();
        }
        return mInstance;
    }
	
	public void Lock() {
		lock.lock();
	}
	
	public void UnLock() {
		lock.unlock();
	}
	
	public void Close() {
		if(mInstance != null) {
            mUploadService.Stop();
			mDb.close();
            mDb = null;
			mInstance = null;
		}
	}
	
	/**
	 * Returns -1 after Close; otherwise it returns the insert result, which for SQLiteDatabase is
	 * the new row id, or -1 on error.
	 */
	public long InsertRecord(String tbname, ContentValues cv) {
		if(mDb == null)
			return -1;
        if(mDb instanceof SQLiteDatabase){
            return NBSSQLiteInstrumentation.insert(mDb, tbname, null, cv);
        }else{
            return mDb.insert(tbname, null, cv);
        }
	}
	
	/**
	 * Does nothing after Close, and the count of changed rows is discarded, so callers can't tell
	 * whether the where clause matched.
	 */
	public void UpdateRecord(String tbname, ContentValues cv, String where, String[] whereArgs) {
		
		if(mDb == null)
			return ;

        if(mDb instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.update(mDb, tbname, cv, where, whereArgs);
        }else{
            mDb.update(tbname, cv, where, whereArgs);
        }
	}

	public void DeleteRecord(String tbname, String where, String[] whereArgs) {
		if(mDb == null)
			return;

        if(mDb instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.delete(mDb, tbname, where, whereArgs);
        }else{
            mDb.delete(tbname, where, whereArgs);
        }
	}
	
	/**
	 * All columns are fetched and each is read with getString, so numbers come back as text (value
	 * 0 becomes "0") and a NULL column becomes a null entry; the ContentValues constructors of
	 * TUploadTask, TUploadFile and TUploadManager convert them back. Returns null after Close and
	 * an empty list when nothing matches.
	 */
	public List<ContentValues> Query(String tbname, String selection, 
			String[] selectionArgs, String sortOrder, String limit) {
		if(mDb == null) {
			Config.Log(this, "mDb == null");
			return null;
		}
		
		List<ContentValues> mList = new ArrayList<ContentValues>();
		try {
			Cursor c = null;
			String where = selection;
			String[] where_args = selectionArgs;
			if(mDb instanceof SQLiteDatabase){
				c = NBSSQLiteInstrumentation.query(mDb, tbname, null, where, where_args, null, null, sortOrder, limit);
			}else{
				c = mDb.query(tbname, null, where, where_args, null, null, sortOrder, limit);
			}
			synchronized(c) {
				while(c.moveToNext()) {
					String column_name;
					ContentValues item = new ContentValues();
					for(int i = 0; i < c.getColumnCount(); ++i) {
						column_name = c.getColumnName(i);
						item.put(column_name, c.getString(i));
					}
					mList.add(item);
				}
				c.close();
			}
			return mList;
		} catch(Exception e) {
			// rows read before the failure are still returned
			return mList;
		}
	}

    /**
     * 初始化upload_manager和upload_task表
     */
    private static void InitDb() {
        // The status entry is reset to 0 on every start and inserted if absent. A second row with
        // the same key aborts startup with IllegalStateException.
        List<ContentValues> cv_managers = mInstance.Query(TUploadManager.TABLE_NAME, "key = ?", new String[]{TUploadManager.KEY_STATUS}, null, null);
        if(cv_managers.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("key", TUploadManager.KEY_STATUS);
            cv.put("value", 0);
            mInstance.InsertRecord(TUploadManager.TABLE_NAME, cv);
        } else if(cv_managers.size() == 1) {
            ContentValues cv = new ContentValues();
            cv.put("value", 0);
            mInstance.UpdateRecord(TUploadManager.TABLE_NAME, cv, "key = ?", new String[]{TUploadManager.KEY_STATUS});
        } else {
            throw new IllegalStateException("more than one status in upload_manager table");
        }

        // Unlike status, the size counters are only created when absent and otherwise keep their
        // stored values.
        cv_managers = mInstance.Query(TUploadManager.TABLE_NAME, "key = ?", new String[]{TUploadManager.KEY_UPLOAD_TOTAL_SIZE}, null, null);
        if(cv_managers.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("key", TUploadManager.KEY_UPLOAD_TOTAL_SIZE);
            cv.put("value", 0);
            mInstance.InsertRecord(TUploadManager.TABLE_NAME, cv);
        } else if(cv_managers.size() > 1) {
            throw new IllegalStateException("more than one upload_total_size in upload_manager table");
        }

        cv_managers = mInstance.Query(TUploadManager.TABLE_NAME, "key = ?", new String[]{TUploadManager.KEY_UPLOAD_TODAY_SIZE}, null, null);
        if(cv_managers.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("key", TUploadManager.KEY_UPLOAD_TODAY_SIZE);
            cv.put("value", 0);
            mInstance.InsertRecord(TUploadManager.TABLE_NAME, cv);
        } else if(cv_managers.size() > 1) {
            throw new IllegalStateException("more than one upload_today_size in upload_manager table");
        }

        cv_managers = mInstance.Query(TUploadManager.TABLE_NAME, "key = ?", new String[]{TUploadManager.KEY_UPLOAD_MONTH_SIZE}, null, null);
        if(cv_managers.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("key", TUploadManager.KEY_UPLOAD_MONTH_SIZE);
            cv.put("value", 0);
            mInstance.InsertRecord(TUploadManager.TABLE_NAME, cv);
        } else if(cv_managers.size() > 1) {
            throw new IllegalStateException("more than one upload_month_size in upload_manager table");
        }

        // Any task still flagged 0 is marked finished with the current time, and put(true) is
        // stored as 1 by the SQLite binding.
        List<ContentValues> cv_tasks = mInstance.Query(TUploadTask.TABLE_NAME, "live_is_finished = ?", new String[]{String.valueOf(0)}, null, null);
        for(ContentValues cv_task : cv_tasks) {
            TUploadTask task_db = new TUploadTask(cv_task);
            long live_complete_time = System.currentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put("live_is_finished", true);
            cv.put("live_complete_time", live_complete_time);
            mInstance.UpdateRecord(TUploadTask.TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(task_db.id)});
            //接着去删除本地没有收尾的文件
        }

        // Rows of incomplete files are removed from the table, but this method does not touch the
        // files themselves.
        List<ContentValues> cv_files = mInstance.Query(TUploadFile.TABLE_NAME, "file_is_complete = ?", new String[]{String.valueOf(0)}, null, null);
        for (ContentValues cv_file : cv_files) {
            TUploadFile file_db = new TUploadFile(cv_file);
            mInstance.DeleteRecord(TUploadFile.TABLE_NAME, "id = ?", new String[]{String.valueOf(file_db.id)});
        }
    }

    /**
     * Set on the first getInstance and stopped in Close; because it is static, it outlives a
     * closed instance.
     */
    private static UploadService mUploadService;
}
