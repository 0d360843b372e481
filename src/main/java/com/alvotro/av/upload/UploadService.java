package com.alvotro.av.upload;

import android.content.ContentValues;

import com.alvotro.av.db.DBManager;
import com.alvotro.av.db.TUploadFile;
import com.alvotro.av.db.TUploadTask;
import com.alvotro.av.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadService {
    public static final String HD_TITLE_DEL_AFTER_END = "*#HD#*";

    private static UploadService mInstance = null;

    private UploadServiceThread mUploadServiceThread = null;
    private ArrayList<CallBackWithId> mCallBackWithIdArray = null;
    private DBManager mDBManager = null;

    private UploadWork mUploadWorkAll = null;
    private UploadWork mUploadWorkAudio = null;

    private Object mUPSSyncObj = new Object();

    private volatile boolean bNeedStop = false;

    private UploaderSpeed mUploaderSpeed = null;

    public class CallBackWithId
    {
        public long mTaskId;
        public IUploadCallBack mCallBack;
        public String mLiveUrl;
        public long mRid;
    }

    public class UploaderSpeed {
        // data sizes of the last seconds
        private long[] mSecondDataSizeQueue = null;
        private int mIndex = 0; //used to determine which element to be written
        private int mThisSecondDataSize = 0;
        private int mCounts = 0;
        private static final int TIMEE_LENGTH = 5;
        private long mStartTime = 0;

        public UploaderSpeed() {
            mSecondDataSizeQueue = new long[TIMEE_LENGTH];
            mStartTime = getTimeMillis();
        }

        public void addDataSize(long size) {
            if (getTimeMillis() - mStartTime > 1000) {
                if (mIndex == TIMEE_LENGTH) {
                    mIndex = 0;
                }
                mSecondDataSizeQueue[mIndex++] = mThisSecondDataSize;
                mThisSecondDataSize = 0;
                mStartTime = getTimeMillis();
            }
            mThisSecondDataSize += size;

            if (mCounts < TIMEE_LENGTH) {
                ++mCounts;
            }
        }

        public int getSpeed() {
            int totleSize = 0;
            for (int i = 0; i < mCounts; ++i) {
                totleSize += mSecondDataSizeQueue[i];
            }
            return totleSize / mCounts;
        }

        private long getTimeMillis() {
            return System.nanoTime()/1000000;
        }
    }

    private class UploadServiceThread extends java.lang.Thread
    {
        @Override
        public void run() {
            while (!bNeedStop) {
                startUploadOneTask();
                addSpeedDataSie(0);
                synchronized (mCallBackWithIdArray) {
                    for (CallBackWithId callBackWithId : mCallBackWithIdArray) {
                        if (callBackWithId.mTaskId == mCurrTaskId)
							callBackWithId.mCallBack.OnRefreshSpeed(mUploaderSpeed.getSpeed());

                        long uploaded_size = 0;
                        long total_size = 0;
                        int upload_status = 0;
                        List<ContentValues> cv_tasks = mDBManager.Query("upload_task", "id = ?", new String[]{String.valueOf(callBackWithId.mTaskId)}, null, null);
                        if (cv_tasks != null && cv_tasks.size() > 0) {
                            TUploadTask task_db = new TUploadTask(cv_tasks.get(0));
                            uploaded_size = task_db.uploaded_size;
                            total_size = task_db.total_size;
                            upload_status = task_db.status;
                        }
                        if (upload_status < 1) {
                            callbackUpdateProgress(callBackWithId.mTaskId, total_size, uploaded_size);
                        }
                    }
                }

                synchronized (mUPSSyncObj) {
                    try {
                        mUPSSyncObj.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static UploadService getInstance() {
        if (mInstance == null) {
            mInstance = new UploadService();
        }
        return mInstance;
    }

    private UploadService( ) {
        mDBManager = DBManager.getInstance( null );
        if ( mDBManager == null ) {
            throw new NullPointerException( "DBManager have not created" );
        }
        mUploaderSpeed = new UploaderSpeed();
        mCallBackWithIdArray = new ArrayList<CallBackWithId>();
        mUploadServiceThread = new UploadServiceThread();
        mUploadServiceThread.start();
        Config.Log( this, "UploadService start" );
    }

    public void RegistGlobalCallback( IUploadCallBack cb_up ) {
        mDBManager.Lock();

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "status = ?", new String[] { String.valueOf( 0 ) },
                null, null );
        if ( cv_tasks != null && cv_tasks.size() > 0 ) {
            for ( int i = 0; i < cv_tasks.size(); ++i ) {
                TUploadTask task_db = new TUploadTask( cv_tasks.get( i ) );
                CallBackWithId cb_id = new CallBackWithId();
                cb_id.mTaskId = task_db.id;
                cb_id.mCallBack = cb_up;
                synchronized ( mCallBackWithIdArray ) {
                    mCallBackWithIdArray.add( cb_id );
                }
            }
        }

        mDBManager.UnLock();
    }

    public void RegistTaskCallback( long task_id, IUploadCallBack cb_up ) {
        CallBackWithId cb_id = new CallBackWithId();
        cb_id.mTaskId = task_id;
        cb_id.mCallBack = cb_up;
        synchronized ( mCallBackWithIdArray ) {
            mCallBackWithIdArray.add( cb_id );
        }
    }

    public void UnRegistTaskCallback( long task_id ) {
        synchronized ( mCallBackWithIdArray ) {
            Iterator<CallBackWithId> it = mCallBackWithIdArray.iterator();
            while ( it.hasNext() ) {
                if ( it.next().mTaskId == task_id ) {
                    it.remove();
                }
            }
        }
    }

    public void RegistTaskCallback( String liveurl, IUploadCallBack cb_up, long rid ) {
        String uuid = Config.getIdFromLiveUrl( liveurl );
        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "uuid = ?", new String[] { uuid },
                null, null );
        if ( cv_tasks.size() > 0 ) {
            TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
            CallBackWithId cb_id = new CallBackWithId();
            cb_id.mTaskId = task_db.id;
            cb_id.mCallBack = cb_up;
            cb_id.mLiveUrl = liveurl;
            cb_id.mRid = rid;
            synchronized ( mCallBackWithIdArray ) {
                mCallBackWithIdArray.add( cb_id );
            }
        }
    }

    public void UnRegistTaskCallback( String liveurl ) {
        synchronized ( mCallBackWithIdArray ) {
            Iterator<CallBackWithId> it = mCallBackWithIdArray.iterator();
            while ( it.hasNext() ) {
                CallBackWithId callBackWithId = it.next();
                if ( callBackWithId.mLiveUrl != null && callBackWithId.mLiveUrl.equals( liveurl ) ) {
                    it.remove();
                }
            }
        }
    }

    public synchronized void NotifyFileData( long fileid, long valid_size, boolean bfinished, long duration, int ftype ) {
        if ( mUploadWorkAll != null && fileid == mUploadWorkAll.GetFileId( ) ) {
            mUploadWorkAll.SetUploadData( fileid, valid_size, bfinished, duration );
        }
        if ( mUploadWorkAudio != null && fileid == mUploadWorkAudio.GetFileId( ) ) {
            mUploadWorkAudio.SetUploadData( fileid, valid_size, bfinished, duration );
        }
    }

    public void NofityNewFile( ){
        synchronized ( mUPSSyncObj ) {
            mUPSSyncObj.notifyAll();
        }
    }

    private synchronized void StopWork( ){
        if ( mUploadWorkAll != null ) {
            mUploadWorkAll.Stop();
            mUploadWorkAll = null;
        }
        if ( mUploadWorkAudio != null ) {
            mUploadWorkAudio.Stop();
            mUploadWorkAudio = null;
        }
    }

    public void Stop( ) {
        Config.Log( this, "UploadService StopWork" );
        StopWork( );
        bNeedStop = true;
        try {
            mUploadServiceThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mInstance = null;
    }

    public void SetIsExtend( boolean bextend ) {
        mBextend = bextend;
    }

    public void SetPts( long fid, String file, int pts, long size, boolean finished ) {
        if ( mUploadWorkAll != null ) {
            mUploadWorkAll.SetPts( fid, file, pts, size, finished );
        }
    }

    private TUploadTask getUploadTask( ) {
        TUploadTask task_db = null;
        mDBManager.Lock();

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "upload_status != ?", new String[] { String.valueOf( 3 ) },
                "priority ASC, live_create_time DESC", String.valueOf( 1 ) );
        if ( cv_tasks != null && cv_tasks.size( ) == 1 ) {
            task_db = new TUploadTask( cv_tasks.get( 0 ) );
            boolean blive_finished = ( task_db.live_is_finished == 1 )?true:false;
            if ( blive_finished ) {
                List<ContentValues> cv_files_false = mDBManager.Query( "upload_file",
                        "task_id = ?", new String[] { String.valueOf( task_db.id ) },
                        null, null );
                if ( cv_files_false != null && cv_files_false.size( ) == 0 ) {
                    mDBManager.DeleteRecord( "upload_task",
                            "id = ?",
                            new String[] { String.valueOf( task_db.id ) } );
                    task_db = null;
                }
                else {
                    List<ContentValues> cv_files_false1 = mDBManager.Query( "upload_file",
                            "task_id = ? AND status = ?", new String[] { String.valueOf( task_db.id), String.valueOf( 0 ) },
                            "id ASC", String.valueOf( 1 ) );
                    if ( cv_files_false1 != null && cv_files_false1.size( ) == 0 ) {
                        if ( task_db.status == 2 ) {
                            ContentValues cv = new ContentValues();
                            cv.put( "upload_status", String.valueOf( 1 ) );
                            cv.put( "upload_complete_time", System.currentTimeMillis() );
                            mDBManager.UpdateRecord("upload_task", cv,
                                    "id=?",
                                    new String[]{String.valueOf(task_db.id)});
                        }
                    }
                }
            }
        }
        mDBManager.UnLock();

        return task_db;
    }

    private void setTaskStart( long task_id ) {
        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "id = ?", new String[] { String.valueOf( task_id ) },
                null, null );
        if ( cv_tasks.size( ) == 1 ) {
            TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
            if ( task_db.upload_start_time == 0 ) {
                ContentValues cv = new ContentValues( );
                cv.put( "upload_start_time", System.currentTimeMillis( ) );
                mDBManager.UpdateRecord( "upload_task", cv,
                        "id=?",
                        new String[] { String.valueOf( task_id ) } );
            }
        }
        else {
            throw new IllegalStateException( "wrong task id : " + task_id );
        }
    }

    private synchronized void startUploadOneTask( ) {
        TUploadTask task_db = getUploadTask( );
        if ( task_db == null && mCurrTaskId >= 0 ) {
            if ( mUploadWorkAll != null ) {
                Config.Log( this, "mUploadWorkAll.Stop() begin" );
                mUploadWorkAll.Stop();
                Config.Log( this, "mUploadWorkAll.Stop() end" );
                mUploadWorkAll = null;
            }
            if ( mUploadWorkAudio != null ) {
                Config.Log( this, "mUploadWorkAudio.Stop() begin" );
                mUploadWorkAudio.Stop();
                Config.Log( this, "mUploadWorkAudio.Stop() end" );
                mUploadWorkAudio = null;
            }
            mCurrTaskId = -1;
            Config.Log( this, "task uplaod finished stop uplaod work" );
        }
        if ( task_db != null && task_db.id != mCurrTaskId ) {
            mBextend = (task_db.type != 1)?false:true;

            if ( mUploadWorkAll != null ) {
                mUploadWorkAll.Stop();
                mUploadWorkAll = null;
            }
            if ( mUploadWorkAudio != null ) {
                mUploadWorkAudio.Stop();
                mUploadWorkAudio = null;
            }
            mCurrTaskId = task_db.id;
            mServer = task_db.server;
            mUrl = task_db.url;
            mUuid = task_db.uuid;
            mContextId  = task_db.context_id;
            mUserId  = task_db.user_id;
            Config.Log( this, "start uplaod task id = " + mCurrTaskId );
            mUploadWorkAll = new UploadWork( mCurrTaskId, mServer, mUrl, mUuid, 2, mIUploadWorkCallback, mBextend );
            if ( task_db.title.startsWith( HD_TITLE_DEL_AFTER_END ) ) {
                mUploadWorkAll.SetDeleteAfterEnd( true );
            }
            if( mBextend ){
                mUploadWorkAudio = new UploadWork( mCurrTaskId, mServer, mUrl, mUuid, 1, mIUploadWorkCallback, mBextend );
            }
            setTaskStart( mCurrTaskId );
        }
    }

    private void callbackUpdateProgress( long task_id, long total_size, long uploaded_size ) {
        synchronized ( mCallBackWithIdArray ) {
            for ( CallBackWithId callBackWithId : mCallBackWithIdArray ) {
                if ( callBackWithId.mTaskId == task_id ) {
                    if ( callBackWithId.mLiveUrl != null ) {
                        callBackWithId.mCallBack.OnRefreshProgress( callBackWithId.mLiveUrl, total_size, uploaded_size, callBackWithId.mRid );
                    }
                    else {
                        callBackWithId.mCallBack.OnRefreshProgress( task_id, total_size, uploaded_size );
                    }
                }
            }
        }
    }

    private void callbackFinished( long task_id ) {
        synchronized ( mCallBackWithIdArray ) {
            for ( CallBackWithId callBackWithId : mCallBackWithIdArray ) {
                if ( callBackWithId.mTaskId == task_id ) {
                    callBackWithId.mCallBack.OnTaskFinished( task_id );
                    if ( callBackWithId.mLiveUrl != null ) {
                        callBackWithId.mCallBack.OnTaskFinished( callBackWithId.mLiveUrl, callBackWithId.mRid );
                    }
                }
            }
        }
    }

    private void callbackFailed( long task_id ) {
        synchronized ( mCallBackWithIdArray ) {
            for ( CallBackWithId callBackWithId : mCallBackWithIdArray ) {
                if ( callBackWithId.mTaskId == task_id ) {
                    callBackWithId.mCallBack.OnTaskFailed( task_id );
                    if ( callBackWithId.mLiveUrl != null ) {
                        callBackWithId.mCallBack.OnTaskFailed( callBackWithId.mLiveUrl, callBackWithId.mRid );
                    }
                }
            }
        }
    }

    private synchronized void addSpeedDataSie( long uploaded_size ) {

        if ( !bNeedStop ) {
            mUploaderSpeed.addDataSize( uploaded_size );

        }
    }

    private synchronized void setUploadStarted( long task_id ) {
        for ( CallBackWithId callBackWithId : mCallBackWithIdArray ) {
            if ( callBackWithId.mTaskId == mCurrTaskId ) {
                callBackWithId.mCallBack.OnReadyPlayNoDelay( mContextId, mUserId );
            }
        }
    }

    private synchronized int checkNeedAllSign( long task_id ) {
        if ( bNeedStop ) return 0;
        int res = 0;
        mDBManager.Lock();

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "id = ?",
                new String[] { String.valueOf( task_id ) }, null, null );
        if ( cv_tasks != null && cv_tasks.size( ) > 0 ) {
            TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
            switch ( task_db.status ) {
                case 0: {
                    List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                            "task_id = ? AND status = ?",
                            new String[] { String.valueOf( task_id ), String.valueOf( 1 ) },
                            "id ASC", null );

                    int need_count = 1;
                    if( mBextend ){
                        need_count = 2;
                    }
                    if ( cv_files.size( ) >= need_count ) {// only when all needed files are ready
                        boolean bhava_all = false;
                        boolean bhava_audio = false;
                        if( !mBextend ){
                            bhava_audio = true;
                        }
                        for ( ContentValues cv_file : cv_files ) {
                            TUploadFile file_db = new TUploadFile( cv_file );
                            if ( file_db.file_type == 2 ) {
                                bhava_all = true;
                            }
                            else if ( file_db.file_type == 1 ) {
                                bhava_audio = true;
                            }

                            if ( bhava_all && bhava_audio ) {
                                res = 1;
                                ContentValues cv_task_update = new ContentValues( );
                                cv_task_update.put( "status", 1 );
                                mDBManager.UpdateRecord( "upload_task", cv_task_update,
                                        "id=?",
                                        new String[] { String.valueOf( task_id ) } );
                            }
                        }
                    }
                }

                    break;

                case 1:
                case 2: {
                    res = 2;
                }

                    break;

                default:
                    break;
            }
        }
        else{
            Config.Log( this, " cv_tasks = null" );
        }

        mDBManager.UnLock();

        return res;
    }

    private synchronized void setAllSignFinished( long task_id ) {
        mDBManager.Lock();

        for ( CallBackWithId callBackWithId : mCallBackWithIdArray ) {
            if ( callBackWithId.mTaskId == mCurrTaskId ) {
                callBackWithId.mCallBack.OnReadyPlay( mContextId, mUserId );
            }
        }

        ContentValues cv_task_update = new ContentValues( );
        cv_task_update.put( "status", 2 );
        mDBManager.UpdateRecord( "upload_task", cv_task_update,
                "id=?",
                new String[] { String.valueOf( task_id ) } );

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "id = ?", new String[] { String.valueOf( task_id ) },
                null, null );
        if ( cv_tasks == null || cv_tasks.size( ) != 1 ) {
            throw new IllegalStateException( "finishUploadM3u8 query task error" );
        }
        TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
        boolean blive_finished = ( task_db.live_is_finished == 1 )?true:false;
        if ( blive_finished ) {
            List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                    "task_id = ? AND status = ?",
                    new String[] { String.valueOf( task_id ), String.valueOf( 0 ) },
                    null, null );
            if ( cv_files == null ) {
                throw new IllegalStateException( "finishUploadM3u8 query file error" );
            }
            if ( cv_files.size( ) == 0 ) {

                ContentValues cv_task_update1 = new ContentValues( );
                cv_task_update1.put( "upload_status", 1 );
                mDBManager.UpdateRecord( "upload_task", cv_task_update1,
                        "id=?",
                        new String[] { String.valueOf( task_id ) } );
            }
        }

        mDBManager.UnLock();
    }

    private synchronized boolean checkNeedEndSign( long task_id ) {
        if ( bNeedStop ) return false;
        boolean res = false;
        mDBManager.Lock();

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "id = ?",
                new String[] { String.valueOf( task_id ) }, null, null );
        if ( cv_tasks != null && cv_tasks.size( ) > 0 ) {
            TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
            switch ( task_db.upload_status ) {
                case 1: {
                    res = true;
                    ContentValues cv_task_update = new ContentValues( );
                    cv_task_update.put( "upload_status", 2 );
                    mDBManager.UpdateRecord( "upload_task", cv_task_update,
                            "id=?",
                            new String[] { String.valueOf( task_id ) } );
                }

                    break;

                default:
                    break;
            }
        }
        else{
            Config.Log( this, " cv_tasks = null" );
        }

        mDBManager.UnLock();
        return res;
    }

    private void setEndSignFinished( long task_id ) {
        mDBManager.Lock();

        ContentValues cv_task_update = new ContentValues( );
        cv_task_update.put( "upload_status", 3 );
        mDBManager.UpdateRecord( "upload_task", cv_task_update,
                "id=?",
                new String[] { String.valueOf( task_id ) } );

        mDBManager.UnLock( );

        callbackFinished( task_id );
        ArrayList<CallBackWithId> delList = new ArrayList<CallBackWithId>( );
        synchronized ( mCallBackWithIdArray ) {
            for ( CallBackWithId callBackWithIdDel : mCallBackWithIdArray ) {
                if ( callBackWithIdDel.mTaskId == task_id ) {
                    delList.add( callBackWithIdDel );
                }
            }
        }
        synchronized ( mCallBackWithIdArray ) {
            for ( CallBackWithId callBackWithIdDel : delList ) {
                mCallBackWithIdArray.remove( callBackWithIdDel );
            }
        }
        String task_dir = null;
        List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                "task_id = ?",
                new String[] { String.valueOf( task_id ) }, null, null );
        if ( cv_files != null && cv_files.size( ) > 0 ) {
            TUploadFile upfile_db = new TUploadFile( cv_files.get( 0 ) );
            String filepath = upfile_db.filepath;
            task_dir = filepath.substring( 0, filepath.lastIndexOf( '/' ) );
        }
        Config.DeleteDir( task_dir );
    }

    private synchronized UploadWorkValues getOneUplaodFile( long task_id, int type ) {
        if ( bNeedStop ) return null;
        UploadWorkValues values = null;
        mDBManager.Lock();

        Config.Log( this, "task_id = " + task_id + " type = " + type );
        List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                "task_id = ? AND status = ? AND file_type = ?",
                new String[] { String.valueOf( task_id ), String.valueOf( 0 ), String.valueOf( type ) },
                "id ASC", String.valueOf( 1 ) );
        if ( cv_files.size( ) == 1 ) {
            TUploadFile file_db = new TUploadFile( cv_files.get( 0 ) );
            values = new UploadWorkValues( );
            values.mFileId = file_db.id;
            values.mFilePath = file_db.filepath;
            values.mbFileFinished = ( file_db.file_is_complete == 1 );
            values.mFileDuration = file_db.duration;
            values.mFileValidSize = file_db.valid_size;
            values.mUploadOffset = file_db.uploaded_size;
            values.mUplaodFinished = ( file_db.upload_is_complete == 1 );
        }

        mDBManager.UnLock();
        return values;
    }

    private synchronized int checkFileStatus( long file_id ) {
        if ( bNeedStop ) return 0;
        int status = 0;
        mDBManager.Lock();

        List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                "id = ?",
                new String[] { String.valueOf( file_id ) }, null, null );
        if ( cv_files.size( ) == 1 ) {
            TUploadFile file_db = new TUploadFile( cv_files.get( 0 ) );
            status = ( file_db.upload_is_complete == 1 )?1:0;
        }

        mDBManager.UnLock();
        return status;
    }

    private synchronized void finishUploadOneFile( long task_id, long file_id ) {
        long file_size = 0;
        long total_size = 0;
        long uploaded_size = 0;
        mDBManager.Lock();

        List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                "id = ?",
                new String[] { String.valueOf( file_id ) }, null, null );

        if ( cv_files != null && cv_files.size( ) > 0 ) {
            TUploadFile upfile_db = new TUploadFile( cv_files.get( 0 ) );
            file_size = upfile_db.valid_size;
        }

        ContentValues cv_file_update = new ContentValues( );
        cv_file_update.put( "upload_is_complete", 1 );
        cv_file_update.put( "uploaded_size", file_size );
        mDBManager.UpdateRecord( "upload_file", cv_file_update,
                "id=?",
                new String[] { String.valueOf( file_id ) } );

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "id = ?",
                new String[] { String.valueOf( task_id ) }, null, null );

        if ( cv_tasks != null && cv_tasks.size( ) > 0 ) {
            TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
            uploaded_size = task_db.uploaded_size;
            total_size = task_db.total_size;
        }

        ContentValues cv_task = new ContentValues( );
        uploaded_size += file_size;
        cv_task.put( "uploaded_size", uploaded_size );
        mDBManager.UpdateRecord( "upload_task", cv_task,
                "id=?",
                new String[] { String.valueOf( task_id ) } );

        mDBManager.UnLock();

        callbackUpdateProgress( task_id, total_size, uploaded_size );
    }

    private synchronized void finishUploadM3u8( long task_id, long file_id ) {
        mDBManager.Lock();

        ContentValues cv_file_update = new ContentValues( );
        cv_file_update.put( "status", 1 );
        mDBManager.UpdateRecord( "upload_file", cv_file_update,
                "id=?",
                new String[] { String.valueOf( file_id ) } );

        List<ContentValues> cv_tasks = mDBManager.Query( "upload_task",
                "id = ?", new String[] { String.valueOf( task_id ) },
                null, null );
        if ( cv_tasks == null || cv_tasks.size( ) != 1 ) {
            throw new IllegalStateException( "finishUploadM3u8 query task error" );
        }
        TUploadTask task_db = new TUploadTask( cv_tasks.get( 0 ) );
        boolean blive_finished = ( task_db.live_is_finished == 1 )?true:false;
        boolean ball_finished = ( task_db.status == 2 )?true:false;
        if ( blive_finished && ball_finished ) {
            List<ContentValues> cv_files = mDBManager.Query( "upload_file",
                    "task_id = ? AND status = ?",
                    new String[] { String.valueOf( task_id ), String.valueOf( 0 ) },
                    null, null );
            if ( cv_files == null ) {
                throw new IllegalStateException( "finishUploadM3u8 query file error" );
            }
            if ( cv_files.size( ) == 0 ) {
                ContentValues cv_task_update = new ContentValues( );
                cv_task_update.put( "upload_status", 1 );
                mDBManager.UpdateRecord( "upload_task", cv_task_update,
                        "id=?",
                        new String[] { String.valueOf( task_id ) } );
            }
        }

        mDBManager.UnLock();
    }

    private UploadWork.IUploadWorkCallback mIUploadWorkCallback = new UploadWork.IUploadWorkCallback( ) {

        private Map<Long, Long> mMapUploadSize = new HashMap<Long, Long>( );

        @Override
        public void OnRefreshProgress( long task_id, long file_id, long uploaded_size ) {

            long total = 0;
            if ( mMapUploadSize.containsKey( task_id ) ) {
                total = mMapUploadSize.get( task_id );
                if( total >= 0 ){
                    total += uploaded_size;
                }
            }
            else {
                total = uploaded_size;
            }
            if ( total >= 1024 * 50 ) {// enough data uploaded to start playing
                setUploadStarted( task_id );
                mMapUploadSize.put( task_id, (long)-1 );
            }
            else {
                if( total >= 0 ){
                    mMapUploadSize.put( task_id, total );
                }
            }
            addSpeedDataSie( uploaded_size );
        }

        @Override
        public int OnCheckNeedAllSign( long task_id ) {
            Config.Log( this, "OnCheckNeedAllSign begin task_id = " + task_id );
            int res = checkNeedAllSign( task_id );
            Config.Log( this, "OnCheckNeedAllSign end task_id = " + task_id + " res = " + res );
            return res;
        }

        @Override
        public void OnUploadAllSignFinished( long task_id ) {
            Config.Log( this, "OnUploadAllSignFinished begin task_id = " + task_id );
            setAllSignFinished( task_id );
            Config.Log( this, "OnUploadAllSignFinished end task_id = " + task_id );
        }

        @Override
        public void OnUplaodEndSignFinished( long task_id ) {
            Config.Log( this, "OnUplaodEndSignFinished begin task_id = " + task_id );
            setEndSignFinished( task_id );
            Config.Log( this, "OnUplaodEndSignFinished end task_id = " + task_id );
        }

        @Override
        public boolean OnCheckNeedEndSign( long task_id ) {
            Config.Log( this, "checkNeedEndSign begin task_id = " + task_id );
            boolean res = checkNeedEndSign( task_id );
            Config.Log( this, "checkNeedEndSign end task_id = " + task_id + " res = " + res );
            return res;
        }

        @Override
        public UploadWorkValues OnGetFile( long task_id, int type ) {
            Config.Log( this, "OnGetFile begin task_id = " + task_id );
            UploadWorkValues values = getOneUplaodFile( task_id, type );
            if ( values != null ) {
                Config.Log( this, "OnGetFile end task_id = " + task_id + " fileid = " +values.mFileId );
            }
            else {
                Config.Log( this, "OnGetFile end task_id = " + task_id + " fileid = null" );
            }
            return values;
        }

        @Override
        public int OnCheckFileStatus( long file_id ) {
            Config.Log( this, "OnCheckFileStatus begin file_id = " + file_id );
            int status = checkFileStatus( file_id );
            Config.Log( this, "OnCheckFileStatus end file_id = " + file_id + " status = " + status );
            return status;
        }

        @Override
        public void OnFileUploadFinished( long task_id, long file_id ) {
            Config.Log( this, "OnFileUploadFinished begin file_id = " + file_id );
            finishUploadOneFile( task_id, file_id );
            Config.Log( this, "OnFileUploadFinished end file_id = " + file_id );
        }

        @Override
        public void OnM3u8UploadFinished( long task_id, long file_id ) {
            Config.Log( this, "OnM3u8UploadFinished begin file_id = " + file_id );
            finishUploadM3u8( task_id, file_id );
            Config.Log( this, "OnM3u8UploadFinished end file_id = " + file_id );
        }
    };

    private long mCurrTaskId = -1;
    private long mContextId  = 0;
    private long mUserId  = 0;

    private boolean mBextend = false;

    private String mServer = null;
    private String mUrl = null;
    private String mUuid = null;
}
