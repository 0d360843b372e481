/*
 * Opens the upload-tracking SQLite database at a fixed path on external storage and defines its
 * schema of three tables: upload_manager for key and integer-value pairs, upload_task with one row
 * per upload, and upload_file with file rows linked by task_id. The path is computed once when the
 * class loads, and its directory is created first. SQLiteOpenHelper then calls onCreate for a new
 * file, or onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.alvotro.av.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.alvotro.av.utils.Config;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * This is evaluated once during class initialization, so mkdirs runs before any helper opens
	 * the file. The name is an absolute path, so the database is not placed in the app's own
	 * database directory.
	 */
	private static final String DATABASE_NAME = getUploadDbName();
	/**
	 * Raising this makes onUpgrade run on existing databases, and onUpgrade only handles the step
	 * from 1 to 2.
	 */
	private static final int DATABASE_VERSION = 2;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Config.Log(this,"DBHelper");
	}
	
	private static final String getUploadDbName() {
		String str_db_dir = Environment.getExternalStorageDirectory().toString() + "/alvotro/liveuploaddatabase";
		File file_db_dir = new File(str_db_dir);
		// The boolean result is ignored because it is false both when the directory already exists
		// and when creation fails, so a failure only shows up when the database is opened.
		file_db_dir.mkdirs();
		return  str_db_dir + "/liveupload.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        Config.Log(this,"DBHelper onCreate");

        // db is declared as SQLiteDatabase, so this test holds for any non-null db and every
        // statement goes through NBSSQLiteInstrumentation; the same pattern repeats below.
        if(db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS upload_manager(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value INTEGER)");
        }else{
            db.execSQL("CREATE TABLE IF NOT EXISTS upload_manager(id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value INTEGER)");
        }

        if(db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS upload_task(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, upload_status INTEGER, server TEXT, url TEXT, uuid TEXT, priority INTEGER, uploaded_size INTEGER, total_size INTEGER, live_is_finished INTEGER, title TEXT, duration INTEGER, live_create_time INTEGER, live_complete_time INTEGER, upload_start_time INTEGER, upload_complete_time INTEGER, status INTEGER, context_id INTEGER DEFAULT 0, user_id INTEGER DEFAULT 0)");
        }else{
            db.execSQL("CREATE TABLE IF NOT EXISTS upload_task(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, upload_status INTEGER, server TEXT, url TEXT, uuid TEXT, priority INTEGER, uploaded_size INTEGER, total_size INTEGER, live_is_finished INTEGER, title TEXT, duration INTEGER, live_create_time INTEGER, live_complete_time INTEGER, upload_start_time INTEGER, upload_complete_time INTEGER, status INTEGER, context_id INTEGER DEFAULT 0, user_id INTEGER DEFAULT 0)");
        }

        if(db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS upload_file(id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, filepath TEXT, valid_size INTEGER, uploaded_size INTEGER, upload_is_complete INTEGER, file_is_complete INTEGER, duration INTEGER, file_type INTEGER, status INTEGER)");
        }else{
            db.execSQL("CREATE TABLE IF NOT EXISTS upload_file(id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, filepath TEXT, valid_size INTEGER, uploaded_size INTEGER, upload_is_complete INTEGER, file_is_complete INTEGER, duration INTEGER, file_type INTEGER, status INTEGER)");
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 tables lacked context_id and user_id, which onCreate already includes. Any
		// other version pair changes nothing, and existing rows get 0 in both new columns.
		if (oldVersion == 1 && newVersion == 2) {

            if(db instanceof SQLiteDatabase){
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE upload_task ADD COLUMN context_id INTEGER DEFAULT 0");
            }else{
                db.execSQL("ALTER TABLE upload_task ADD COLUMN context_id INTEGER DEFAULT 0");
            }

            if(db instanceof SQLiteDatabase){
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE upload_task ADD COLUMN user_id INTEGER DEFAULT 0");
            }else{
                db.execSQL("ALTER TABLE upload_task ADD COLUMN user_id INTEGER DEFAULT 0");
            }
		}
	}

}
