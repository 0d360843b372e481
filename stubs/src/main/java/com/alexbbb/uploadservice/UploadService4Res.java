/*
 * Stand-in for com.alexbbb.uploadservice.UploadService4Res (android-upload-service, modified copy;
 * not served): a service that sends each UploadRequest as a multipart/form-data POST with
 * HttpURLConnection, one request at a time, and reports its progress, the server's answer and
 * errors to AbstractUploadServiceReceiver by local broadcast. Callers bind to it to stop an upload.
 */
package com.alexbbb.uploadservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UploadService4Res extends IntentService {
    private static final String NAMESPACE = "com.alexbbb";
    private static final String ACTION_UPLOAD = NAMESPACE + ".uploadservice.action.upload";
    static final String BROADCAST_ACTION = NAMESPACE + ".uploadservice.broadcast.status";

    private static final String PARAM_ID = "id";
    private static final String PARAM_URL = "url";
    private static final String PARAM_FILES = "files";
    private static final String PARAM_NAMES = "paramNames";
    private static final String PARAM_FILE_NAMES = "fileNames";
    private static final String PARAM_TYPES = "contentTypes";

    static final String UPLOAD_ID = "id";
    static final String STATUS = "status";
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;
    static final String PROGRESS = "progress";
    static final String ERROR_EXCEPTION = "errorException";
    static final String SERVER_RESPONSE_CODE = "serverResponseCode";
    static final String SERVER_RESPONSE_MESSAGE = "serverResponseMessage";

    private static final int BUFFER_SIZE = 4096;

    private final IBinder mBinder = new IMBinder();
    private final Set<String> mStopped = Collections.synchronizedSet(new HashSet<String>());
    private int mLastProgress;

    public class IMBinder extends Binder {
        public UploadService4Res getService() {
            return UploadService4Res.this;
        }
    }

    public UploadService4Res() {
        super("UploadService4Res");
    }

    /**
     * Starts the service on the request and returns the intent, which callers also bind with.
     */
    public static Intent startUpload(UploadRequest request) throws MalformedURLException {
        request.validate();
        Context context = request.getContext();
        Intent intent = new Intent(context, UploadService4Res.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(PARAM_ID, request.getUploadId());
        intent.putExtra(PARAM_URL, request.getServerUrl());
        intent.putStringArrayListExtra(PARAM_FILES, request.filePaths);
        intent.putStringArrayListExtra(PARAM_NAMES, request.paramNames);
        intent.putStringArrayListExtra(PARAM_FILE_NAMES, request.fileNames);
        intent.putStringArrayListExtra(PARAM_TYPES, request.contentTypes);
        context.startService(intent);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Stops the upload with this id: a running one ends with an error, a waiting one is not sent.
     */
    public void stopUpload(String uploadId) {
        mStopped.add(uploadId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPLOAD.equals(intent.getAction())) {
            return;
        }
        String uploadId = intent.getStringExtra(PARAM_ID);
        try {
            upload(uploadId, intent.getStringExtra(PARAM_URL),
                    intent.getStringArrayListExtra(PARAM_FILES), intent.getStringArrayListExtra(PARAM_NAMES),
                    intent.getStringArrayListExtra(PARAM_FILE_NAMES), intent.getStringArrayListExtra(PARAM_TYPES));
        } catch (Exception e) {
            Intent status = statusIntent(uploadId, STATUS_ERROR);
            status.putExtra(ERROR_EXCEPTION, e);
            send(status);
        } finally {
            mStopped.remove(uploadId);
        }
    }

    private void upload(String uploadId, String url, ArrayList<String> files, ArrayList<String> params,
                        ArrayList<String> fileNames, ArrayList<String> types) throws IOException {
        checkStopped(uploadId);
        mLastProgress = -1;
        String boundary = "-------AndroidUploadService" + System.currentTimeMillis();
        byte[] boundaryBytes = ("\r\n--" + boundary + "\r\n").getBytes("US-ASCII");
        byte[] trailer = ("\r\n--" + boundary + "--\r\n").getBytes("US-ASCII");
        byte[][] headers = new byte[files.size()][];
        long total = trailer.length;
        for (int i = 0; i < files.size(); i++) {
            headers[i] = ("Content-Disposition: form-data; name=\"" + params.get(i) + "\"; filename=\""
                    + fileNames.get(i) + "\"\r\nContent-Type: " + types.get(i) + "\r\n\r\n").getBytes("UTF-8");
            File file = new File(files.get(i));
            if (!file.isFile()) {
                throw new IOException("File to upload not found: " + files.get(i));
            }
            total += boundaryBytes.length + headers[i].length + file.length();
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);

            OutputStream out = conn.getOutputStream();
            long sent = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.size(); i++) {
                out.write(boundaryBytes);
                out.write(headers[i]);
                sent += boundaryBytes.length + headers[i].length;
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        checkStopped(uploadId);
                        out.write(buffer, 0, read);
                        sent += read;
                        progress(uploadId, sent, total);
                    }
                } finally {
                    in.close();
                }
            }
            out.write(trailer);
            progress(uploadId, total, total);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            Intent status = statusIntent(uploadId, STATUS_COMPLETED);
            status.putExtra(SERVER_RESPONSE_CODE, code);
            status.putExtra(SERVER_RESPONSE_MESSAGE, readAll(body));
            send(status);
        } finally {
            conn.disconnect();
        }
    }

    /** Reports the percentage sent whenever it changes. */
    private void progress(String uploadId, long sent, long total) {
        int progress = (int) (sent * 100 / total);
        if (progress != mLastProgress) {
            mLastProgress = progress;
            Intent status = statusIntent(uploadId, STATUS_IN_PROGRESS);
            status.putExtra(PROGRESS, progress);
            send(status);
        }
    }

    private void checkStopped(String uploadId) throws IOException {
        if (mStopped.contains(uploadId)) {
            throw new IOException("Upload " + uploadId + " was stopped");
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void send(Intent status) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);
    }

    private Intent statusIntent(String uploadId, int status) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(UPLOAD_ID, uploadId);
        intent.putExtra(STATUS, status);
        return intent;
    }
}
