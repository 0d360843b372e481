/*
 * Runs each download on its own DownLoader thread, listed in mTasks from addTask until that thread
 * ends. A task writes the HTTP response into a per-user temp file, optionally resuming from the
 * file's current length with a Range header, and then renames it to the target path. Start,
 * progress, stop, success and error are posted to the main looper for the listener that was set
 * when the task started. stopAllTask only sets flags; each thread sees its flag between buffer
 * reads and then reports a stop.
 */
package com.alvotro.vcloud.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvotro.vcloud.download.dbcontrol.FileHelper;
import com.alvotro.vcloud.download.dbcontrol.bean.SQLDownLoadInfo;
import com.alvotro.vcloud.utils.MLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：每个任务一个线程，HTTP下载到临时文件，支持断点续传(按临时文件已有长度发送Range请求)，
 * 完成后改名为目标文件。监听回调都在主线程。
 */
public class DownLoadManager {

    private static final String TAG = "DownLoadManager";
    private static final int BUFFER_SIZE = 8192;
    /** 两次进度回调的最小间隔 */
    private static final long PROGRESS_INTERVAL = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this manager's lock, since every method that touches it is synchronized.
     */
    private final List<DownLoader> mTasks = new ArrayList<DownLoader>();
    private DownLoadListener mAllTaskListener;
    private boolean mSupportBreakpoint = false;
    /**
     * Used as a path segment in temp paths, so each user's partial files are in a separate
     * directory. Only tasks added after a change use the new value.
     */
    private String mUserID = "default";

    /**
     * @param context 下载服务或应用
     */
    public DownLoadManager(Context context) {
    }

    /** 切换用户，临时文件按用户分开存放 */
    public void changeUser(String userID) {
        mUserID = userID;
    }

    public void setSupportBreakpoint(boolean isSupport) {
        mSupportBreakpoint = isSupport;
    }

    public void setAllTaskListener(DownLoadListener listener) {
        mAllTaskListener = listener;
    }

    /** 未完成的任务 */
    public synchronized List<SQLDownLoadInfo> getAllTask() {
        // Returns a copy, so callers can iterate without holding the lock; the info objects in it
        // are the same ones the threads keep updating.
        List<SQLDownLoadInfo> infos = new ArrayList<SQLDownLoadInfo>();
        for (DownLoader task : mTasks) {
            infos.add(task.info);
        }
        return infos;
    }

    /**
     * 添加并开始一个下载任务
     * @return 1：已开始；-1：同ID的任务已在下载
     */
    public synchronized int addTask(String taskID, String url, String fileName) {
        // Duplicates are checked only against running tasks; after a task ends and removes itself,
        // the same ID can be added again. Paths are derived from fileName alone, so two IDs with
        // the same fileName share both files.
        for (DownLoader task : mTasks) {
            if (task.info.getTaskID().equals(taskID)) {
                return -1;
            }
        }
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        info.setUserID(mUserID);
        info.setUrl(url);
        info.setFileName(fileName);
        info.setFilePath(FileHelper.getFileDefaultPath() + "/" + fileName);
        info.setTempPath(FileHelper.getTempDirPath() + "/" + mUserID + "/" + fileName + ".tmp");
        DownLoader task = new DownLoader(info);
        mTasks.add(task);
        task.start();
        return 1;
    }

    /** 停止所有任务；支持断点续传时保留临时文件 */
    public synchronized void stopAllTask() {
        for (DownLoader task : mTasks) {
            // A thread blocked in connect or read sees the flag only after its timeout or the next
            // data. Stopped tasks stay in mTasks until their threads exit.
            task.stopped = true;
        }
    }

    private synchronized void removeTask(DownLoader task) {
        mTasks.remove(task);
    }

    private void post(final Runnable runnable) {
        mHandler.post(runnable);
    }

    private class DownLoader extends Thread {
        final SQLDownLoadInfo info;
        /**
         * volatile, so a flag set by stopAllTask on another thread is seen by the download loop.
         */
        volatile boolean stopped = false;

        DownLoader(SQLDownLoadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            // The listener is read once, so every callback of this task goes to the same listener
            // even if setAllTaskListener is called during the download.
            final DownLoadListener listener = mAllTaskListener;
            post(() -> {
                if (listener != null) {
                    listener.onStart(info);
                }
            });
            HttpURLConnection conn = null;
            RandomAccessFile out = null;
            boolean success = false;
            try {
                File temp = new File(info.getTempPath());
                FileHelper.newDirFile(temp.getParentFile());
                // Without breakpoint support, any leftover temp file is deleted so the download
                // starts at 0.
                if (!mSupportBreakpoint) {
                    temp.delete();
                }
                long start = temp.exists() ? temp.length() : 0;
                conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Asks for everything from start onward; for example, a 300000-byte temp file
                // sends "bytes=300000-".
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    // With 206 the content length covers only the rest, so the total is start plus
                    // the rest; for example, 300000 + 700000 = 1000000.
                    info.setFileSize(start + conn.getContentLength());
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // 服务器不支持Range，从头下载
                    start = 0;
                    info.setFileSize(conn.getContentLength());
                } else {
                    throw new Exception("http " + code);
                }
                info.setDownloadSize(start);
                out = new RandomAccessFile(temp, "rw");
                // Sets the file length to start, which drops any extra bytes. After a 200 reply,
                // where start is reset to 0, the old content is cleared before writing.
                out.setLength(start);
                out.seek(start);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastNotify = 0;
                int len;
                while (!stopped && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    info.setDownloadSize(info.getDownloadSize() + len);
                    long now = System.currentTimeMillis();
                    // At most one main-thread post per 200 ms, and lastNotify 0 lets the first
                    // chunk report at once. Each post reads info when it runs, so it can show a
                    // count newer than at posting time.
                    if (now - lastNotify > PROGRESS_INTERVAL) {
                        lastNotify = now;
                        post(() -> {
                            if (listener != null) {
                                listener.onProgress(info, mSupportBreakpoint);
                            }
                        });
                    }
                }
                in.close();
                out.close();
                out = null;
                // Only a read that was not stopped completes: any existing target is deleted, then
                // the temp file is renamed to it.
                if (!stopped) {
                    File target = new File(info.getFilePath());
                    FileHelper.newDirFile(target.getParentFile());
                    target.delete();
                    if (!temp.renameTo(target)) {
                        throw new Exception("rename failed " + target);
                    }
                    // When the server gave no usable length, the number of bytes actually written
                    // becomes the file size.
                    if (info.getFileSize() <= 0) {
                        info.setFileSize(info.getDownloadSize());
                    }
                    success = true;
                } else if (!mSupportBreakpoint) {
                    temp.delete();
                }
            } catch (Exception e) {
                // A non-2xx code, a rename failure or an I/O error removes the task and posts
                // onError. The early return skips the stop/success post below, while finally still
                // closes the file and the connection.
                MLog.e(TAG, "download " + info.getUrl(), e);
                removeTask(this);
                post(() -> {
                    if (listener != null) {
                        listener.onError(info);
                    }
                });
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The task is removed before its callback runs, so calling addTask with the same ID
            // from inside onSuccess or onStop is accepted.
            removeTask(this);
            final boolean done = success;
            post(() -> {
                if (listener == null) {
                    return;
                }
                // On success a final onProgress is sent so the listener sees the full count before
                // onSuccess; otherwise only onStop is sent.
                if (done) {
                    listener.onProgress(info, mSupportBreakpoint);
                    listener.onSuccess(info);
                } else {
                    listener.onStop(info, mSupportBreakpoint);
                }
            });
        }
    }
}
