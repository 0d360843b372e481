/*
 * Worker thread that uploads files by HTTP POST as multipart form data, one request per file.
 * addData queues byte ranges of a file, and an offset of -1 marks that file's end. run polls that
 * queue every 10 ms, opens a request on the first range, and streams each range read from disk. On
 * the end marker it closes the request and uploads one file queued by addFile in a request of its
 * own. mbOnceStarted records whether a request is open, and exitSyncObj keeps stopWork from
 * completing while a read is in progress.
 */
package com.alvotro.av.media;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MediaUploaderThread extends Thread {
    public interface IUploaderThreadCallback {
        void tellSendSize(int size);
    }

    /**
     * Two FIFO queues guarded by this object's monitor through queueAdd and queueGet. One holds
     * ranges of data files; the other holds whole files queued by addFile.
     */
    private ArrayList<ULData> mULTSQueue = null;
    private ArrayList<ULData> mULM3u8Queue = null;
    private volatile boolean mbWorking = false;
    private Object exitSyncObj = new Object();
    private String mUploadUrl = null;
    private IUploaderThreadCallback mIUploaderThreadCallback = null;
    private HttpURLConnection mHttpURLConnection = null;
    private DataOutputStream mDos = null;
    private String mFilepath = null;
    private String mEnd = "\r\n";
    private String mTwoHyphens = "--";
    /**
     * Multipart delimiter. The same value opens the part in openConnect and closes the body in
     * closeConnect.
     */
    private String mBoundary = "******";
    volatile boolean mbOnceStarted = false;

    public MediaUploaderThread(String url, IUploaderThreadCallback callback) {
        mULTSQueue = new ArrayList<MediaUploaderThread.ULData>();
        mULM3u8Queue = new ArrayList<MediaUploaderThread.ULData>();

        mUploadUrl = url;
        mbWorking = true;

        mIUploaderThreadCallback = callback;
    }

    public void stopWork() {
        synchronized (exitSyncObj) {
            mbWorking = false;
        }
    }

    public void addFile(String filepath) {
        int size = 0;
        try {
            FileInputStream f = new FileInputStream(filepath);
            // The size is taken from available() at queue time. If opening the file fails, it
            // stays 0 and the later read sends nothing.
            size = f.available();
            f.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ULData item = new ULData();
        item.mFilepath = filepath;
        item.mOffset = 0;
        item.mSize = size;
        queueAdd(mULM3u8Queue, item);
    }


    public void addData(String filepath, int offset, int size) {
        ULData item = new ULData();
        item.mFilepath = filepath;
        item.mOffset = offset;
        item.mSize = size;
        queueAdd(mULTSQueue, item);
    }

    private synchronized void queueAdd(ArrayList<ULData> queue, ULData item) {
        queue.add(item);
    }

    /**
     * Removes and returns the oldest item, or null when the queue is empty.
     */
    private synchronized ULData queueGet(ArrayList<ULData> queue) {
        ULData item = null;

        if(queue.size() == 0) {
            return item;
        }

        item = queue.get(0);
        queue.remove(0);

        return item;
    }

    /**
     * On success, the request headers and the part header are already written, and mFilepath names
     * the open file. On any exception, mFilepath is cleared and false is returned.
     */
    private boolean openConnect(String filepath, String uploadUrl, boolean bm3u8) {
        boolean status = true;

        try
        {
            URL url = new URL(uploadUrl);

            mHttpURLConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

            //允许输入输出流
            mHttpURLConnection.setConnectTimeout(30000);
            // Chunked mode lets the body be written in pieces without knowing its total length in
            // advance.
            mHttpURLConnection.setChunkedStreamingMode(128*1024);
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setDoOutput(true);
            mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setRequestMethod("POST"); // Post方式
            mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive"); // 设置为keep-alive

            mHttpURLConnection.setRequestProperty("Charset", "UTF-8"); //设置编码
            mHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;"+"boundary="+ mBoundary);
            OutputStream out = mHttpURLConnection.getOutputStream();
            mDos = new DataOutputStream(out);
            mDos.writeBytes(mTwoHyphens + mBoundary + mEnd);
            if(bm3u8) {
                mDos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"videbolive.m3u8\"" + mEnd);
            } else {
                // The part filename is the text after the last slash, e.g. /tmp/seg1.ts gives
                // seg1.ts; a path with no slash is used whole.
                mDos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" +
                                    filepath.substring(filepath.lastIndexOf("/") + 1) + "\"" + mEnd);
            }
            mDos.writeBytes(mEnd);
            mFilepath = filepath;
        } catch (Exception e)
        {
            e.printStackTrace();
            mFilepath = null;
            status = false;
        }

        return status;
    }

    private SendData getFileData(String filepath, int offset, int size) {
        SendData sendData = null;

        // Every range must belong to the file whose request is open. A range from another file
        // throws, so one file's end marker has to be queued before the next file's ranges.
        if(!mFilepath.equalsIgnoreCase(filepath)) {
            throw new IllegalStateException("wrong file, open file = " + mFilepath +
                    ", data file = " + filepath);
        }
        sendData = new SendData();
        sendData.mData = new byte[size];

        // While exitSyncObj is held, stopWork cannot return during the read. After stopWork
        // returns, null is handed back instead of data.
        synchronized (exitSyncObj) {
            if(!mbWorking) {
                sendData = null;
            } else {
                try {
                    FileInputStream fis = new FileInputStream(filepath);
                    fis.skip(offset);
                    // A single read of up to size bytes from offset. mSize holds the count
                    // actually read, which may be less, and stays 0 if opening or reading throws.
                    sendData.mSize = fis.read(sendData.mData);
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sendData;
    }

    private void sendData(String filepath, int offset, int size) {
        SendData sendData = getFileData(filepath, offset, size);
        if(sendData == null || sendData.mSize <= 0) {
            return;
        }

        try {
            mDos.write(sendData.mData, 0, sendData.mSize);
            mDos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if(mbWorking) {
            mIUploaderThreadCallback.tellSendSize(sendData.mSize);
        }
    }

    private void closeConnect() {
        try {
            mDos.writeBytes(mEnd);
            mDos.writeBytes(mTwoHyphens + mBoundary + mTwoHyphens + mEnd);
            mDos.flush();
            mDos.close();
            // Reading the response completes the request; the response text is discarded.
            getResultStr(mHttpURLConnection.getInputStream());
            mHttpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getResultStr(InputStream is){
        String result = "";
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String sl = null;
            while((sl=br.readLine())!=null){
                result+=sl;
            }
            br.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes at most one queued file per call and uploads it whole under the fixed part filename,
     * in a new request.
     */
    public void uploadM3u8() {
        ULData item = queueGet(mULM3u8Queue);
        boolean connect_status = false;
        if(item != null) {
            if(mbWorking) {
                connect_status = openConnect(item.mFilepath, mUploadUrl, true);
            }
            if(mbWorking && connect_status) {
                sendData(item.mFilepath, item.mOffset, item.mSize);
            }
            if(mbWorking && connect_status) {
                closeConnect();
            }
        }
    }

    @Override
    public void run() {
        ULData item;

        while(mbWorking) {
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            item = queueGet(mULTSQueue);
            if(item == null) {
                continue;
            }

            // An end marker with no open request is skipped, and no queued file is uploaded for
            // it.
            if(item.mOffset == -1) {
                //一个ts文件上传结束，关闭连接
                if(mbOnceStarted) {
                    closeConnect();
                    mbOnceStarted = false;
                    uploadM3u8();
                }

                continue;
            }
            if(mbOnceStarted) {
                sendData(item.mFilepath, item.mOffset, item.mSize);
            } else {
                // If opening fails, this range is dropped and the next range tries to open again.
                mbOnceStarted = openConnect(item.mFilepath, mUploadUrl, false);
                if(mbOnceStarted) {
                    sendData(item.mFilepath, item.mOffset, item.mSize);
                }
            }
        }
        // After stopWork, a request that is still open is closed with its closing boundary.
        if(mbOnceStarted) {
            closeConnect();
            mbOnceStarted = false;
        }
    }

    private class ULData {
        public String mFilepath;
        public int mOffset;
        public int mSize;
    }

    private class SendData {
        public byte[] mData;
        public int mSize;
    }

}
