/*
 * Runs one background thread that uploads segment (.ts) files in order through the native chunked
 * uploader. It also uses plain HTTP GET calls to report playlist (m3u8) updates, an "all" marker
 * and an end marker. The constructor starts the thread at once. Each pass, the thread takes the
 * next file either from the map filled by SetPts or from the callback's OnGetFile, then streams
 * it, waking whenever SetUploadData reports more bytes. After each pass it asks the callback
 * whether the all and end signs are due. Stop sets a flag that is checked between steps, and
 * callback calls made under mCallbackSyncObj are skipped once that flag is set.
 */
package com.alvotro.av.upload;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.alvotro.av.utils.Config;
import com.alvotro.chunkedupload.ChunkedUploader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UploadWork {
    private static final int SEND_MAX_SIZE = 2 * 1024 * 1024;

    private String mServer = null;
    private String mUrl = null;
    private String mUuid = null;
    private long mTaskId = -1;
    private int mFileType = -1;
    private IUploadWorkCallback mIUploadWorkCallback = null;
    private UploadWorkThread mUploadWorkThread = null;

    /**
     * Native uploader handle; 0 means none is open. BeginSend or OpenSocket create and open it,
     * and CloseSocket releases it and resets it to 0, so the next BeginSend opens a fresh
     * connection.
     */
    private int mChunkedUploaderHandle = 0;

    private String mCurrFilePath = null;
    private long mCurrFileId = -1;
    /**
     * Absolute file position where this upload starts (the caller's mUploadOffset, or 0 for map
     * entries); mCurrFileValidSize counts the valid bytes beyond it.
     */
    private long mCurrFileOffset = 0;
    private long mCurrFileDuration = 0;
    private long mCurrFileValidSize = 0;
    /**
     * Absolute position already sent in the current chunked request; it is moved back to
     * mCurrFileOffset whenever a request fails, so the file is resent from its start offset.
     */
    private long mCurrUploadFinishedOffset = 0;
    private boolean mbCurrFileFinished = false;
    private boolean mbUploadFinished = false;
    /**
     * Keyed by the segment number parsed from the path; synchronized because SetPts runs on caller
     * threads while the worker reads and removes entries.
     */
    private Map<Integer, PtsObj> mMapPts = Collections.synchronizedMap(new HashMap<Integer, PtsObj>());

    /**
     * Running sum of the durations of the segments uploaded so far, added to after each file
     * completes.
     */
    private long mPriorAccumDuration = 0;
    /**
     * Next segment number the worker looks for in mMapPts; it starts at 1 and becomes the last
     * uploaded number plus one.
     */
    private int mExpectedTsIdx = 1;

    private boolean mbNeedStop = false;

    private final Object mUploadDataSyncObj = new Object();
    private final Object mThreadNotifySyncObj = new Object();
    private final Object mCallbackSyncObj = new Object();

    /**
     * Selects the URL form that carries "&type=" and enables the all-sign upload.
     */
    private boolean mBextend = false;
    //服务器是否使用新的处理流程（上传地址不含.php时为新接口）
    private boolean mbNewApi = true;
    private boolean bDeleteAfterEnd = false;   //录制结束时删除hls和未上传的ts

    private HttpURLConnection mHttpURLConnection = null;
    private DataOutputStream mDos = null;
    private String mFilepath = null;
    private String mEnd = "\r\n";
    private String mTwoHyphens = "--";
    private String mBoundary = "******";

    private volatile boolean mbOnceStarted = false;//表示一次上传是否已经开始

    /**
     * A url containing ".php" selects the old API, in which SetPts is ignored and an m3u8 update
     * follows each file; url must not be null. The thread starts only after the fields it reads
     * are set.
     */
    public UploadWork(long task_id, String server, String url, String uuid, int type, IUploadWorkCallback callback, boolean bextend) {
        mServer = server;
        mUrl = url;
        mUuid = uuid;
        mTaskId = task_id;
        mFileType = type;
        mIUploadWorkCallback = callback;

        mBextend = bextend;
        if (url.contains(".php")) {
            mbNewApi = false;
        }
        mUploadWorkThread = new UploadWorkThread();
        mUploadWorkThread.start();

        mPriorAccumDuration = 0;
    }

    //取文件路径中"hlsupload"与".ts"之间的序号
    private int getIndexFromPath(String filepath) {
        // Requires the path to hold "hlsupload", then digits, then ".ts". For
        // "/rec/hlsupload12.ts", bpos + 9 skips the nine letters of "hlsupload", so substring
        // gives "12" and the result is 12; any other text between them throws
        // NumberFormatException.
        int bpos = filepath.indexOf("hlsupload");
        int epos = filepath.indexOf(".ts");
        return Integer.parseInt(filepath.substring(bpos + 9, epos));
    }

    /**
     * Per-segment record registered by SetPts; nPts is used as the segment's duration value in the
     * upload requests and in the running total.
     */
    private class PtsObj
    {
        public long fid;
        public String strPath;
        public int nPts;
        public long lSize;
        public boolean bFinished;

        public PtsObj(long id, String path, int pts, long size, boolean finished) {
            fid = id;
            strPath = path;
            nPts = pts;
            lSize = size;
            bFinished = finished;
        }
    }

    /**
     * Registers a segment under its number so the worker can take segments in order without
     * calling OnGetFile; a second call for the same number replaces the first entry.
     */
    public void SetPts(long fid, String file, int pts, long size, boolean finished) {
        if (mbNewApi) {
            int tsidx = getIndexFromPath(file);
            mMapPts.put(tsidx, new PtsObj(fid, file, pts, size, finished));
        }
    }

    public void SetDeleteAfterEnd(boolean todel) {
        bDeleteAfterEnd = todel;
    }

    /**
     * Reports growth of the file the worker is uploading now. valid_size counts the bytes beyond
     * mCurrFileOffset. Any other fileid throws IllegalStateException. The notify wakes the worker
     * from its 2 s wait so the new bytes go out at once.
     */
    public void SetUploadData(long fileid, long valid_size, boolean bfinished, long duration) {
        synchronized (mUploadDataSyncObj) {
            if (fileid != mCurrFileId) {
                throw new IllegalStateException("wrong file type, mCurrFileId = " + mCurrFileId + " fileid = " + fileid + " mFileType = " + mFileType);
            }
            mCurrFileValidSize = valid_size;
            mbCurrFileFinished = bfinished;
            mCurrFileDuration = duration;
        }
        synchronized (mThreadNotifySyncObj) {
            mThreadNotifySyncObj.notify();
        }
    }

    /**
     * Wakes any waiting worker and raises the stop flag; it does not wait for the thread to end,
     * and the worker exits at its next flag check.
     */
    public void Stop() {
        synchronized (mThreadNotifySyncObj) {
            mThreadNotifySyncObj.notify();
        }

        mbNeedStop = true;
    }

    public long GetFileId() {
        return mCurrFileId;
    }

    /**
     * Returns to the no-file state (id -1) between passes, so a pass that gets no file skips the
     * upload steps and waits.
     */
    private void InitUploadData() {
        synchronized (mUploadDataSyncObj) {
            mCurrFileId = -1;
            mCurrFilePath = null;
            mCurrFileOffset = 0;
            mCurrFileValidSize = 0;
            mbCurrFileFinished = false;
            mCurrFileDuration = 0;
            mCurrUploadFinishedOffset = 0;
            mbUploadFinished = false;
        }
    }

    /**
     * Streams the current file until the caller marks it finished, then ends the chunked request
     * and returns true. It returns false only when stop is requested. Each turn waits up to 2 s
     * for SetUploadData unless the file is already finished.
     */
    private boolean uploadOneTsFile() {
        int sleep_time = 0;
        boolean upload_result = true;
        while (!mbNeedStop) {
            if (!mbCurrFileFinished) {
                synchronized (mThreadNotifySyncObj) {
                    try {
                        mThreadNotifySyncObj.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            long need_send_size = 0;
            boolean bfinished = false;
            synchronized (mUploadDataSyncObj) {
                //如果意外重连，就要重新开始upload
                if (mCurrUploadFinishedOffset < mCurrFileOffset) {
                    mCurrUploadFinishedOffset = mCurrFileOffset;
                }

                // Bytes known but not yet sent; for example, offset 1000, valid size 500 and sent
                // position 1000 give 500, and after sending them the sent position is 1500 and the
                // value drops to 0.
                need_send_size = mCurrFileValidSize + mCurrFileOffset - mCurrUploadFinishedOffset;
                bfinished = mbCurrFileFinished;
            }
            // Nothing new and not finished: wait again without touching the connection.
            if (need_send_size <= 0 && !bfinished) {
                continue;
            }

            // Back-off after a failure: 1000 ms first, then doubled while below 120000 ms, giving
            // 2000, 4000 and so on up to 64000 and then 128000, which stays fixed. A successful
            // step resets it to 0.
            if (!upload_result) {
                if (sleep_time < 1000) {
                    sleep_time = 1000;
                }
                else if (sleep_time < 120000) {
                    sleep_time *= 2;
                }

                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mbNeedStop) {
                    return false;
                }
            }
            else {
                sleep_time = 0;
            }
            upload_result = true;

            // The sent position equals the start offset only before anything has been sent in this
            // request, so a new chunked request is begun; on failure the handle is released so the
            // retry reconnects.
            if (mCurrUploadFinishedOffset == mCurrFileOffset) {
                upload_result = BeginSend(mServer, mUrl, mUuid, mCurrFilePath, mFileType);
                if (!upload_result) {
                    CloseSocket();
                    continue;
                }
            }

            // After a failed send the sent position returns to the offset, so the retry begins a
            // new request and resends the whole range.
            if (mbOnceStarted && need_send_size > 0) {
                upload_result = SendData(mCurrFilePath, mCurrUploadFinishedOffset, need_send_size);
                if (!upload_result) {
                    CloseSocket();
                    mCurrUploadFinishedOffset = mCurrFileOffset;
                    continue;
                }
                mCurrUploadFinishedOffset += need_send_size;
            }

            // The finished flag was read together with the size, so every byte counted up to that
            // point has been sent before the request is ended.
            if (bfinished && mbOnceStarted) {
                upload_result = EndSend();
                if (!upload_result) {
                    CloseSocket();
                    mCurrUploadFinishedOffset = mCurrFileOffset;
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Retries the playlist request with the same back-off as the segment upload until it succeeds
     * or stop is requested; it returns true in both cases.
     */
    private boolean uploadOneM3u8Info(boolean bend) {
        boolean upload_result = false;
        int sleep_time = 0;
        while (!mbNeedStop && !upload_result) {
            upload_result = UploadM3u8(mServer, mUrl, mUuid, mCurrFilePath, mCurrFileDuration, bend);
            if (!upload_result) {
                if (sleep_time < 1000) {
                    sleep_time = 1000;
                }
                else if (sleep_time < 120000) {
                    sleep_time *= 2;
                }

                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Retries the all-sign request with the same back-off until it succeeds or stop is requested;
     * it returns true in both cases.
     */
    private boolean uploadOneAllSign() {

        boolean upload_result = false;
        int sleep_time = 0;
        while (!mbNeedStop && !upload_result) {
            upload_result = UploadAllSign(mServer, mUuid);
            if (!upload_result) {
                if (sleep_time < 1000) {
                    sleep_time = 1000;
                }
                else if (sleep_time < 120000) {
                    sleep_time *= 2;
                }

                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * File types 0 and 2 map to "video" and 1 to "audio". The extended form sends the type, the
     * new API sends the segment's file name with m3u8=1, and the old API sends only the id.
     */
    private boolean BeginSend(String server, String up_url, String uuid, String filepath, int file_type) {

        String s_type = null;

        if (file_type == 0) {
            s_type = "video";
        }
        else if (file_type == 1) {
            s_type = "audio";
        }
        else if (file_type == 2) {
            s_type = "video";
        }
        String s_url = null;
        if (mBextend) {
            s_url = server + "/" + up_url + "?id=" + uuid + "&type=" + s_type;

        } else {
            if (mbNewApi) {
                s_url = server + "/" + up_url + "?id=" + uuid + "&file=" + filepath.substring(filepath.lastIndexOf("/") + 1) + "&m3u8=1";
            }
            else {
                s_url = server + "/" + up_url + "?id=" + uuid;
            }
        }

        Config.Log(this, "s_url = " + s_url + "/" + filepath);

        boolean status = true;

        try
        {
            URL url = new URL(s_url);
            // An existing handle is reused, so only the first request after CloseSocket opens a
            // connection to the URL's host and port.
            if (mChunkedUploaderHandle == 0) {
                mChunkedUploaderHandle = ChunkedUploader.Create();
                int ret = ChunkedUploader.Open(mChunkedUploaderHandle, url.getHost(), url.getPort());
                if (ret != 0) {
                    ChunkedUploader.Release(mChunkedUploaderHandle);
                    mChunkedUploaderHandle = 0;
                    status = false;
                }
            }
            if (mChunkedUploaderHandle != 0) {
                // getFile() passes the path with its query string; on success mFilepath and
                // mbOnceStarted let SendData and EndSend run against this request.
                int ret = ChunkedUploader.Begin(mChunkedUploaderHandle, url.getFile(), filepath.substring(filepath.lastIndexOf("/") + 1));
                if (ret == 0) {
                    mFilepath = filepath;
                    mbOnceStarted = true;
                } else {
                    status = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mFilepath = null;
            status = false;
        }
        return status;
    }

    /**
     * Opens the native connection once when the thread starts; the thread ignores the result, and
     * BeginSend opens a connection itself when the handle is still 0.
     */
    private boolean OpenSocket(String server, String up_url, String uuid) {
        String s_url = server + "/" + up_url + "?id=" + uuid;

        boolean status = true;

        try
        {
            URL url = new URL(s_url);
            mChunkedUploaderHandle = ChunkedUploader.Create();
            if (mChunkedUploaderHandle != 0) {
                int ret = ChunkedUploader.Open(mChunkedUploaderHandle, url.getHost(), url.getPort());
                if (ret != 0) {
                    ChunkedUploader.Release(mChunkedUploaderHandle);
                    mChunkedUploaderHandle = 0;
                    status = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Ends the chunked request, sending as "duration" the segment's registered nPts when SetPts
     * gave one, else mCurrFileDuration. It clears mbOnceStarted whether or not the end succeeded,
     * so the next attempt must begin a new request.
     */
    private boolean EndSend() {
        boolean status = false;
        if (mbOnceStarted) {
            if (mChunkedUploaderHandle != 0) {
                long lPts;
                int tsidx = getIndexFromPath(mCurrFilePath);
                if (mMapPts.containsKey(tsidx)) {
                    Integer iPts = mMapPts.get(tsidx).nPts;
                    lPts = iPts;
                }
                else {
                    lPts = mCurrFileDuration;
                }
                int ret = ChunkedUploader.End(mChunkedUploaderHandle, "duration", String.valueOf(lPts));
                Config.Log(this, "ChunkedUploader.End = " + ret);
                if (ret == 0) {
                    status = true;
                }
                else {
                    status = false;
                }
            }
            mbOnceStarted = false;
        }
        return status;
    }

    /**
     * Releases the native handle if one is open; calling it twice is harmless because the handle
     * is reset to 0.
     */
    private void CloseSocket() {
        if (mChunkedUploaderHandle != 0) {
            ChunkedUploader.Release(mChunkedUploaderHandle);
            mChunkedUploaderHandle = 0;
        }
    }

    /**
     * Sends size bytes of filepath starting at offset through the open chunked request. The path
     * must match the one given to BeginSend, ignoring case, or IllegalStateException is thrown.
     * The result is false unless the last Send returned a positive value.
     */
    private boolean SendData(String filepath, long offset, long size) {
        boolean status = false;
        if (mbOnceStarted) {
            if (!mFilepath.equalsIgnoreCase(filepath)) {
                throw new IllegalStateException("wrong file, open file = " + mFilepath + ", data file = " + filepath);
            }

            long need_upload_size = size;

            FileInputStream fis;
            try {
                fis = new FileInputStream(filepath);
                fis.skip(offset);
                while (need_upload_size > 0 && !mbNeedStop)
                {
                    // The buffer is sized to the whole remaining amount, and that amount is then
                    // subtracted in full, so the loop body runs once per call.
                    int data_size = (int) need_upload_size;
                    byte[] data_buffer = new byte[data_size];

                    int read_size = fis.read(data_buffer);
                    if (read_size > 0) {
                        if (mChunkedUploaderHandle != 0) {
                            long lPts;
                            int tsidx = getIndexFromPath(mCurrFilePath);
                            if (mMapPts.containsKey(tsidx)) {
                                Integer iPts = mMapPts.get(tsidx).nPts;
                                lPts = iPts;
                            }
                            else {
                                lPts = mCurrFileDuration;
                            }

                            int ret = ChunkedUploader.Send(mChunkedUploaderHandle, data_buffer, read_size, "duration", String.valueOf(lPts));
                            if (ret > 0) {
                                status = true;
                            }
                            else {
                                status = false;
                            }
                        }
                    }

                    need_upload_size -= data_size;

                    // Progress is reported under the callback lock and skipped after stop,
                    // matching the rule that no callback fires once Stop has run.
                    synchronized (mCallbackSyncObj) {
                        if (!mbNeedStop) {
                            mIUploadWorkCallback.OnRefreshProgress(mTaskId, mCurrFileId, read_size);
                        }
                    }
                }

                fis.close();
            }
            catch(Exception e)
            {
                status = false;
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Joins the response lines without separators and closes the stream; any read error is printed
     * and whatever was read so far is returned, "" for an empty body.
     */
    private String getResultStr(InputStream is)
    {
        String result = "";
        try {
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String sl = "";
            while ((sl = br.readLine()) != null) {
                result = result + sl;
            }
            br.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the playlist update as a GET request. An end request uses act=end, or act=end_delete
     * when the new API has delete-after-end set. Otherwise it sends the segment name and the
     * duration in seconds, for example 2500 ms becomes 2.5. Success means getInputStream did not
     * throw, and HttpURLConnection throws for error status codes; the body is read and discarded.
     */
    private boolean UploadM3u8(String server, String up_url, String uuid, String filepath, long duration, boolean live_finished) {
        boolean status = true;

        String s_type = null;

        if (mFileType == 0) {
            s_type = "video";
        }
        else if (mFileType == 1) {
            s_type = "audio";
        }
        else if (mFileType == 2) {
            s_type = "video";
        }

        //服务器的地址
        String s_url = null;
        if (live_finished) {
            if (mbNewApi) {
                if (bDeleteAfterEnd) {    //录制结束删除hls与未上传的ts文件
                    s_url = server + "/zero_delay/update_m3u8.php?id=" + uuid + "&act=end_delete";
                }
                else {
                    s_url = server + "/zero_delay/update_m3u8.php?id=" + uuid + "&act=end";
                }
            }
            else {
                s_url = server + "/p/update_m3u8.php?id=" + uuid + "&act=end";
            }
        }
        else {
            if (mBextend) {
                s_url = server + "/p/update_m3u8.php?" + "id=" + uuid + "&type=" + s_type + "&file_name=" +
                        filepath.substring(filepath.lastIndexOf("/") + 1) + "&duration=" + (duration / 1000.0);
            }
            else {
                s_url = server + "/p/update_m3u8.php?" + "id=" + uuid + "&" + "file_name=" +
                        filepath.substring(filepath.lastIndexOf("/") + 1) + "&duration=" + (duration / 1000.0);
            }
        }

        try {
            URL url = new URL(s_url);
            mHttpURLConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            // Only the connect timeout is set, to 30 s.
            mHttpURLConnection.setConnectTimeout(30000);

            InputStream inputStream = mHttpURLConnection.getInputStream();
            if (inputStream != null) {
                getResultStr(inputStream);
            }

        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        finally {
            mHttpURLConnection.disconnect();
        }
        return status;
    }

    /**
     * Posts the "type=all" marker with the same GET and read-and-discard pattern as UploadM3u8.
     */
    private boolean UploadAllSign(String server, String uuid) {
        boolean status = true;

        String s_url = server + "/p/update_m3u8.php?" + "id=" + uuid + "&type=all";

        try {
            URL url = new URL(s_url);
            mHttpURLConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            mHttpURLConnection.setConnectTimeout(30000);

            InputStream inputStream = mHttpURLConnection.getInputStream();
            getResultStr(inputStream);

        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        finally {
            mHttpURLConnection.disconnect();
        }
        return status;
    }

    public class UploadWorkThread extends Thread {

        @Override
        public void run() {
            int need_send_all = 0;

            OpenSocket(mServer, mUrl, mUuid);
            while (!mbNeedStop) {

                //新接口逻辑：按序号取已登记的ts
                if (mMapPts.containsKey(mExpectedTsIdx)) {
                    synchronized (mUploadDataSyncObj) {
                        mCurrFileId = mMapPts.get(mExpectedTsIdx).fid;
                        mCurrFilePath = mMapPts.get(mExpectedTsIdx).strPath;
                        mCurrFileOffset = 0;
                        // The registered size counts from offset 0, which is why the offset is
                        // reset first.
                        mCurrFileValidSize = mMapPts.get(mExpectedTsIdx).lSize; //已经知道大小
                        mbCurrFileFinished = mMapPts.get(mExpectedTsIdx).bFinished;
                        mCurrFileDuration = mMapPts.get(mExpectedTsIdx).nPts;
                        mbUploadFinished = false;
                    }
                } else {
                    //加锁，保证停止之后不再获取文件
                    synchronized (mCallbackSyncObj) {
                        if (mbNeedStop) {
                            return;
                        }
                        // A null result leaves the id at -1, so this pass skips the upload steps
                        // and waits.
                        UploadWorkValues work_values = mIUploadWorkCallback.OnGetFile(mTaskId, mFileType);
                        if (work_values != null) {
                            synchronized (mUploadDataSyncObj) {
                                mCurrFileId = work_values.mFileId;
                                mCurrFilePath = work_values.mFilePath;
                                mCurrFileOffset = work_values.mUploadOffset;
                                mCurrFileValidSize = work_values.mFileValidSize;
                                mbCurrFileFinished = work_values.mbFileFinished;
                                mCurrFileDuration = work_values.mFileDuration;
                                mbUploadFinished = work_values.mUplaodFinished;

                                Config.Log(this, "mbCurrFileFinished = " + mbCurrFileFinished);
                            }
                        }
                    }
                }


                boolean upload_result = true;
                if (mCurrFileId != -1) {

                    // A file the caller marks as already uploaded skips the segment transfer but
                    // still gets the m3u8 step and its callback.
                    if (!mbUploadFinished) {
                        // uploadOneTsFile returns false only after stop, so this return ends the
                        // thread on shutdown.
                        if (!uploadOneTsFile()) {
                            Config.Log(this, "error : upload ts file failed!");
                            return;
                        }

                        // The map entry is removed so the segment is not taken again, and the
                        // expected number moves past it.
                        int tsidx = getIndexFromPath(mCurrFilePath);
                        if (mMapPts.containsKey(tsidx)) {
                            mPriorAccumDuration += mMapPts.get(tsidx).nPts;
                            mMapPts.remove(tsidx);
                        }
                        else {
                            mPriorAccumDuration += mCurrFileDuration;
                        }
                        mExpectedTsIdx = tsidx + 1;

                        synchronized (mCallbackSyncObj) {
                            if (mbNeedStop) {
                                return;
                            }
                            mIUploadWorkCallback.OnFileUploadFinished(mTaskId, mCurrFileId);
                        }
                    }

                    upload_result = true;
                    // Only the old API sends a per-file playlist update; uploadOneM3u8Info always
                    // returns true, so the check below never fires.
                    if (!mbNewApi) {
                        upload_result = uploadOneM3u8Info(false);
                    }
                    if (!upload_result) {
                        Config.Log(this, "error : upload ts m3u8 failed!");
                        return;
                    }

                    synchronized (mCallbackSyncObj) {
                        if (mbNeedStop) {
                            return;
                        }
                        mIUploadWorkCallback.OnM3u8UploadFinished(mTaskId, mCurrFileId);
                    }
                }

                // States: 0 means ask the callback on every pass, 1 means send now, and 2 means
                // sent. Any other value returned by the callback sends nothing and stops the
                // asking.
                if (need_send_all == 0) {
                    synchronized (mCallbackSyncObj) {
                        if (mbNeedStop) {
                            return;
                        }
                        need_send_all = mIUploadWorkCallback.OnCheckNeedAllSign(mTaskId);
                    }
                }

                if (need_send_all == 1) {
                    // Outside the extended mode no request is made, but the sign still counts as
                    // sent and its callback still runs.
                    if (mBextend) {
                        upload_result = uploadOneAllSign();
                    } else {
                        upload_result = true;
                    }
                    if (!upload_result) {
                        Config.Log(this, "error : upload all sign failed!");
                        return;
                    }

                    synchronized (mCallbackSyncObj) {
                        if (mbNeedStop) {
                            return;
                        }
                        mIUploadWorkCallback.OnUploadAllSignFinished(mTaskId);
                        need_send_all = 2;
                    }
                }

                boolean bneed_send_end = false;
                synchronized (mCallbackSyncObj) {
                    if (mbNeedStop) {
                        return;
                    }
                    // The end sign is checked on every pass, with or without a file.
                    bneed_send_end = mIUploadWorkCallback.OnCheckNeedEndSign(mTaskId);
                }

                if (bneed_send_end) {
                    boolean result = uploadOneM3u8Info(true);
                    if (!result) {
                        Config.Log(this, "error : upload end sign failed!");
                        return;
                    }
                    else {
                        Config.Log(this, "error : upload end sign success!");
                        synchronized (mCallbackSyncObj) {
                            if (mbNeedStop) {
                                return;
                            }
                            mIUploadWorkCallback.OnUplaodEndSignFinished(mTaskId);
                        }
                    }

                    // The native connection is released after the end sign; the loop keeps
                    // running, and a later BeginSend reconnects.
                    CloseSocket();
                }

                // With no file this pass, wait up to 2 s or until SetUploadData or Stop notifies,
                // so the loop does not spin.
                if (mCurrFileId == -1) {
                    synchronized (mThreadNotifySyncObj) {
                        try {
                            mThreadNotifySyncObj.wait(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                InitUploadData();
            }
        }

    }

    /**
     * Caller hooks that supply files, receive progress and decide when the all and end signs are
     * due; the worker calls them on its own thread while holding mCallbackSyncObj.
     */
    public interface IUploadWorkCallback {
        int OnCheckFileStatus(long task_id);

        UploadWorkValues OnGetFile(long task_id, int type);

        void OnRefreshProgress(long task_id, long file_id, long progress);

        void OnFileUploadFinished(long task_id, long file_id);

        void OnM3u8UploadFinished(long task_id, long file_id);

        int OnCheckNeedAllSign(long task_id);

        void OnUploadAllSignFinished(long task_id);

        boolean OnCheckNeedEndSign(long task_id);

        void OnUplaodEndSignFinished(long task_id);
    }
}
