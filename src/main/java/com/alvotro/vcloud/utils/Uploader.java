/*
 * Queues files described by a web page for upload and reports each one's state back to that page's
 * JavaScript. Images go through a background thread that may rotate and shrink them before upload.
 * Videos are transcoded one at a time, then uploaded, and then a grabbed frame is uploaded as
 * their screenshot. Every upload is stored in mUploadInfoList under its upload id, and
 * uploadReceiver sends service events either to that entry's own receiver or to a generic handler.
 * initUploader or initUploaderNative must run first, because they set the WebView and, for queued
 * files, the upload server that later steps read.
 */
package com.alvotro.vcloud.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService4Res;
import com.google.gson.Gson;
import com.alvotro.av.media.MediaInfo;
import com.alvotro.av.media.MediaTranscoder;
import com.alvotro.av.utils.Config;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.SelFileInfo;
import com.alvotro.vcloud.ui.data.TransCodeStatus;
import com.alvotro.vcloud.ui.data.UploadData;
import com.alvotro.vcloud.ui.data.UploadExtra;
import com.alvotro.vcloud.ui.data.UploadImageStatus;
import com.alvotro.vcloud.ui.data.UploadResult;
import com.alvotro.vcloud.ui.data.UploadStatus;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class Uploader {
    private static final String TAG = "Uploader";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    /**
     * Bit rates in bits per second (1,024,000 for video and 64,000 for audio) that startTransCode
     * passes to MediaTranscoder. They are static and not final, so a change affects every later
     * transcode.
     */
    public static int VIDEOBITRATE = 1024 * 1000;
    public static int AUDEOBITRATE = 64 * 1000;

    private Intent upIntent;
    private UploadData mUploadData;
    private Context mCtx;
    private CloudWebViewFragment mWebFragment;
    private WebView mWebView;
    ServiceConnection mConnection;

    /**
     * Maps an upload id, as returned by addUploadTask, to the status object that is sent to
     * JavaScript. Entries are added in addToUploadList and initUploaderNative, and removed only by
     * the generic completion path of uploadReceiver.
     */
    private HashMap<String, UploadStatus> mUploadInfoList = new HashMap<String, UploadStatus>();
    private MediaTranscoder mMediaTranscoder = null;
    /**
     * Maps an upload id to the transcoded file being uploaded under it, so the video receivers can
     * measure and then delete that file.
     */
    private HashMap<String, File> mVideoUploadList = new HashMap<String, File>();
    /**
     * FIFO transcode queue: element 0 is always the video currently being transcoded or uploaded,
     * and it is removed only when its chain ends in failure or after its screenshot upload.
     */
    private ArrayList<TransCodeStatus> mTCStatusList = new ArrayList<TransCodeStatus>();
    /**
     * FIFO queue of images waiting for ImageConvertThread; it is read and shrunk only while the
     * Uploader lock is held.
     */
    private ArrayList<UploadImageStatus> mUploadImageStatusList = new ArrayList<UploadImageStatus>();

    private Gson mGson = new Gson();

    UploadService4Res mService;
    /**
     * True while an ImageConvertThread is running, so initUploader starts at most one; the thread
     * clears it itself when the queue runs empty.
     */
    private boolean mbImageConvertThreadWorking = false;

    UploaderCallBack mUploaderCallBack;

    /**
     * Receives events from the upload service for every upload id. If the matching status has its
     * own mCallBack, that receiver takes the event and the generic handling is skipped. Ids not
     * found in mUploadInfoList are ignored.
     */
    public final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(String uploadId, int progress) {
            // Locks this receiver instance, not the Uploader, so receiver callbacks are serialised
            // only with each other.
            synchronized (this) {

                UploadStatus data = mUploadInfoList.get(uploadId);
                if(data != null ) {
                    if( data.mCallBack != null )
                    {
                        data.mCallBack.onProgress(uploadId, progress);
                        return;
                    }

                    data.setStatus(1);
                    // Turns the service's percent into a fraction for the page, e.g. 40 becomes
                    // 0.4, and sends it with status 1.
                    double dp_16 = (double) (progress / 100.0f);
                    data.setMessage(String.valueOf(dp_16));
                    uploadCallBack(data);
                }
            }
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            synchronized (this) {
                String message = "Error in upload with ID: " + uploadId + ". "
                        + exception.getLocalizedMessage();
                MLog.e(TAG, message, exception);

                UploadStatus data = mUploadInfoList.get(uploadId);
                if (data != null) {
                    if( data.mCallBack != null ) {
                        data.mCallBack.onError(uploadId, exception);
                        return;
                    }
                    // Status 4 is reported and the entry stays in mUploadInfoList, because only
                    // the completion path removes entries.
                    data.setStatus(4);
                    uploadCallBack(data);
                }
            }
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
            synchronized (this) {
                String message = "Upload with ID " + uploadId + " is completed: " + serverResponseCode + ", "
                        + serverResponseMessage;
                MLog.d(TAG, message);

                UploadStatus data = mUploadInfoList.get(uploadId);
                if (data != null) {
                    if( data.mCallBack != null )
                    {
                        data.mCallBack.onCompleted(uploadId, serverResponseCode, serverResponseMessage);
                        return;
                    }

                    try{
                        // The server reply is parsed as JSON into UploadResult, and its message
                        // becomes the status message sent with status 3. If parsing fails, a short
                        // toast is shown instead and the page gets no completion callback.
                        UploadResult re = mGson.fromJson(serverResponseMessage, UploadResult.class);
                        data.setMessage(re.getMessage());
                        data.setStatus(3);
                        uploadCallBack(data);
                    }catch (Exception e){
                        Toast.makeText(mCtx,"上传文件失败",Toast.LENGTH_SHORT).show();
                    }

                    // The optional Java-side listener is told about every generic completion,
                    // including ones whose reply could not be parsed. Both init methods reset it
                    // to null.
                    if( mUploaderCallBack != null )
                        mUploaderCallBack.onCompleted(uploadId, serverResponseCode, serverResponseMessage);

                    //start remove

                    { //make log
                        // The map is logged before and after removing the id, so the log shows the
                        // entry leaving the list.
                        outputList(MLog.getLineNum(), mUploadInfoList);
                        mUploadInfoList.remove(uploadId);
                        outputList(MLog.getLineNum(), mUploadInfoList);
                    }

                    //remove file
                    if(data.getType().equals(TYPE_IMAGE)){
                        // Only images marked by addToUploadList as scaled copies in the image
                        // cache are deleted, so a user's original file is left alone.
                        if(data.getIsNeedDelete()){
                            File TempFile = new File(data.getFileUrl());
                            if (TempFile.isFile()){
                                TempFile.delete();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Drives the video chain for the head of mTCStatusList. It reports transcode progress, starts
     * the upload when conversion ends, and on failure reports the error and moves on to the next
     * queued video.
     */
    private MediaTranscoder.ITranscoderCallback TranscodeCallback = new MediaTranscoder.ITranscoderCallback() {
        @Override
        public void onProgressUpdated(long done, long total) {
            MLog.d(TAG, "Transcoder onProgressUpdated done=" + done + " total=" + total);

            // Progress always belongs to element 0, the video startTCTask handed to the
            // transcoder.
            TransCodeStatus tc = mTCStatusList.get(0);
            tc.mFrameCount += 1;
            // Fraction done, e.g. done=300 and total=1200 gives 0.25, reported with status 6 in a
            // fresh status object that is not stored in mUploadInfoList.
            tc.mProgress = (double) done / (double) total;

            UploadStatus data = new UploadStatus();
            data.setFileUrl(tc.getmFileObj().getUrl());
            data.setStatus(6);
            data.setMessage(String.valueOf(tc.mProgress));
            data.setType(TYPE_VIDEO);
            data.mIndex = tc.mIndex;
            data.mCallback = tc.mCallback;
            data.setTaskId(tc.getmFileObj().getTaskId());
            uploadCallBack(data);

            MLog.d(TAG, "Transcoder onProgressUpdated:" + tc.mProgress);
            MLog.d(TAG, "***************************************************************************************");
        }

        @Override
        public void onConversionCompleted() {
            synchronized (this) {
                TransCodeStatus tc = mTCStatusList.get(0);
                tc.mProgress = 1.0;
                tc.mResult = 1;
                // The transcoded file is uploaded as-is, with bNeedDelete false; the video
                // receivers below delete it themselves.
                String upId = addToUploadList(tc.getmFileObj(), tc.getOutFile().getPath(), false, tc.mCallback, tc.mIndex);

                if (tc.getmFileObj().getType().equals(TYPE_VIDEO)) {
                    mVideoUploadList.put(upId, tc.getOutFile());
                }

                UploadStatus data = mUploadInfoList.get(upId);
                File videoTempFile = mVideoUploadList.get(upId);

                // Reads the transcoded file's width, height and size into the status extra, so
                // they are known even before the upload finishes.
                MediaInfo mi = new MediaInfo(videoTempFile.getAbsolutePath(), mCtx, 640);
                data.getExtra().setWidth(Integer.parseInt(mi.getWidth()));
                data.getExtra().setHeight(Integer.parseInt(mi.getHeight()));
                data.getExtra().setFileSize(videoTempFile.length());

                // This receiver is attached to the status after the upload has already been
                // started by addToUploadList. From then on uploadReceiver passes this id's events
                // here rather than handling them itself.
                data.mCallBack = new AbstractUploadServiceReceiver() {
                    @Override
                    public void onProgress(String uploadId, int progress) {
                        UploadStatus data = mUploadInfoList.get(uploadId);
                        data.setStatus(1);
                        // Maps upload percent into the upper half of the bar, assuming transcoding
                        // filled the lower half: 0 becomes 0.5, 50 becomes 0.75 and 100 becomes
                        // 1.0.
                        double dp_16 = 0.5 + progress / 200.0f;
                        data.setMessage(String.valueOf(dp_16));
                        uploadCallBack(data);
                    }

                    @Override
                    public void onError(String uploadId, Exception exception) {
                        MLog.d(TAG,"video upload error>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        // An upload error ends this video's chain: the head is dropped, the temp
                        // file is removed and the next queued video starts.
                        mTCStatusList.remove(0);

                        UploadStatus data = mUploadInfoList.get(uploadId);
                        data.setStatus(4);
                        uploadCallBack(data);


                        File videoTempFile = mVideoUploadList.get(uploadId);
                        if (videoTempFile != null && videoTempFile.exists()) {
                            videoTempFile.delete();
                        }
                        startTCTask();
                    }

                    @Override
                    public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                        MLog.d(TAG,"video upload onCompleted>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                        File videoTempFile = mVideoUploadList.get(uploadId);
                        UploadStatus data = mUploadInfoList.get(uploadId);

                        // The dimensions and the preview bitmap are read before the temp file is
                        // deleted just below, since MediaInfo needs the file on disk.
                        MediaInfo mi = new MediaInfo(videoTempFile.getAbsolutePath(), mCtx, 640);
                        data.getExtra().setWidth(Integer.parseInt(mi.getWidth()));
                        data.getExtra().setHeight(Integer.parseInt(mi.getHeight()));
                        data.getExtra().setFileSize(videoTempFile.length());

                        if (videoTempFile != null && videoTempFile.exists()) {
                            videoTempFile.delete();
                        }

                        Gson gson = new Gson();
                        UploadResult re = gson.fromJson(serverResponseMessage, UploadResult.class);
                        data.setMessage(re.getMessage());
                        // Status 3 is set here, but the page is told only after the screenshot
                        // upload finishes, so the video result carries the screenshot field.
                        data.setStatus(3);

                        // The frame is saved to one fixed path and uploaded as an image, using a
                        // bare FileUpload that has only its type set.
                        String bmpPath = Environment.getExternalStorageDirectory().getPath() + "/alvotro/video_cut.jpg";
                        Config.saveMyBitmap(bmpPath,mi.getBitmap());
                        FileUpload fo = new FileUpload();
                        fo.setType(TYPE_IMAGE);
                        String upIdThumb = addToUploadList(fo,bmpPath,false, tc.mCallback, tc.mIndex);

                        UploadStatus dataThumb = mUploadInfoList.get(upIdThumb);
                        dataThumb.mCallBack = new AbstractUploadServiceReceiver() {
                            @Override
                            public void onProgress(String uploadId, int progress) {
                            }

                            @Override
                            public void onError(String uploadId, Exception exception) {
                                // If the screenshot upload fails, the video is still reported as
                                // completed, just without a screenshot, and the queue moves on.
                                File vCutTemp = new File(bmpPath);
                                if(vCutTemp.exists()){
                                    vCutTemp.delete();
                                }
                                uploadCallBack(data);
                                mTCStatusList.remove(0);
                                startTCTask();
                            }

                            @Override
                            public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
                                File vCutTemp = new File(bmpPath);
                                if(vCutTemp.exists()){
                                    vCutTemp.delete();
                                }

                                Gson gson = new Gson();
                                UploadResult reThumb = gson.fromJson(serverResponseMessage, UploadResult.class);
                                // The server message for the thumbnail upload is stored as the
                                // video's screenshot before the single completion report is sent
                                // to the page.
                                data.getExtra().setScreenshot(reThumb.getMessage());
                                uploadCallBack(data);

                                // Only now is the video's chain finished, so the head is removed
                                // and startTCTask begins the next queued video, if any.
                                mTCStatusList.remove(0);
                                startTCTask();
                            }
                        };
                    }
                };
            }
            MLog.d(TAG, "onConversionCompleted");
        }

        @Override
        public void onConversionFailed(String error) {
            // The size check lets this callback run safely when no video is queued; the toast is
            // shown either way.
            if (mTCStatusList.size() > 0) {
                TransCodeStatus tc = mTCStatusList.get(0);
                tc.mResult = -1;
                // The partial output is deleted and the head dropped before the page is told, so
                // startTCTask then moves on to the next video.
                if (tc.getOutFile().exists()) {
                    tc.getOutFile().delete();
                }
                mTCStatusList.remove(0);

                UploadStatus data = new UploadStatus();
                data.setFileUrl(tc.getmFileObj().getUrl());
                data.setStatus(4);
                data.setType(TYPE_VIDEO);
                data.mIndex = tc.mIndex;
                data.mCallback = tc.mCallback;
                data.setTaskId(tc.getmFileObj().getTaskId());
                uploadCallBack(data);
                startTCTask();
            }

            Toast.makeText(mCtx,"转码失败",Toast.LENGTH_SHORT).show();

            MLog.d(TAG, "onConversionFailed");

        }
    };

    /**
     * Both limits are 1280 and are compared against width and height in the image scaling code.
     */
    final int REQUIRED_WIDTH = 1280;
    final int REQUIRED_HIGHT = 1280;


    public Uploader(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Sends a status to the page by loading a javascript: URL that calls the function named in
     * status.mCallback with the JSON and the index, e.g. cb("{\"status\":3,...}","2"). Nothing is
     * sent while no WebView is set.
     */
    private void uploadCallBack(final UploadStatus status) {
        // Escape the JSON so it can be embedded in a JavaScript string literal
        String jsonString = mGson.toJson(status).replace("\\", "\\\\").replace("\"", "\\\"");
        // Progress updates with status 1 are not logged, to keep the log short.
        if(status.getStatus() != 1) MLog.d(TAG, "status = " + jsonString);

        // loadUrl is posted to the WebView's thread because upload and transcoder callbacks may
        // arrive on other threads.
        if(mWebView != null)
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                final String _url = "javascript:" + status.mCallback + "(\"" + jsonString + "\",\"" + status.mIndex + "\")";
                mWebView.loadUrl(_url);
            }
        });
    }

    /**
     * Starts a multipart upload of fileToUpload to serverUrl under the id upId and binds to the
     * upload service so stopUpload can reach it. It returns upId even if starting failed, which is
     * then only logged.
     */
    public String addUploadTask(final Context ctx, final String serverUrl, String fileToUpload, final String type, String upId) {
        StringBuilder builder = new StringBuilder();

        // Builds the text passed as the parameter name, which closes the quoted name and adds the
        // field name and mime type. A type other than image or video leaves it empty.
        if (type.equals(TYPE_IMAGE))
            builder.append("\"; name=\"").append("file").
                    append("\"; mimeType=\"image/jpeg");

        if (type.equals(TYPE_VIDEO))
            builder.append("\"; name=\"").append("file").
                    append("\"; mimeType=\"video/mp4");

        final String paramNameString = builder.toString();

        final String service_id = upId;
        // Starting the upload
        UploadRequest request = new UploadRequest(ctx, service_id, serverUrl);
        request.addFileToUpload(fileToUpload, paramNameString, getFileName(fileToUpload), "application/octet-stream");

        try {
            upIntent = UploadService4Res.startUpload(request);

            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    Log.d(TAG, "onServiceConnected() executed");
                    mService = ((UploadService4Res.IMBinder) binder).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    Log.d(TAG, "onServiceDisconnected() executed");
                    mService = null;
                }
            };
            // Each call replaces mConnection, so only the latest binding is held in the field;
            // mService is set once the service connects.
            ctx.bindService(upIntent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e1) {
            Log.e(TAG, "UploadService error");
        }
        return service_id;
    }

    /**
     * Returns the part after the last '/', e.g. "/a/b/c.jpg" gives "c.jpg". A path with no '/'
     * gives null; end is never -1.
     */
    private String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        String name = null;
        if (start != -1 && end != -1) {
            name = pathandname.substring(start + 1, end);

        }
        return name;
    }

    /**
     * Parses the page's JSON into mUploadData, which later holds the upload server for every
     * queued file, and splits its files into the image queue and the transcode queue, all sharing
     * one callback name and index.
     */
    public void initUploader(String data, String callback, int index, CloudWebViewFragment frag){
        mUploaderCallBack = null;
        this.mWebFragment = frag;
        this.mWebView = mWebFragment.getWebview();

        Gson gson = new Gson();
        mUploadData = gson.fromJson(data, UploadData.class);
        Config.Log(this,"UpdateScreenshot data = " + data);

        // Checked before adding so that a running transcode chain is not restarted; that chain
        // calls startTCTask itself when each video finishes.
        final boolean isVideoConvertCode = mTCStatusList.size() > 0;
        for(FileUpload file : mUploadData.getFiles()) {
            synchronized (this) {
                if(file.getType().equals(TYPE_IMAGE)) {
                    UploadImageStatus uploadImageStatus = new UploadImageStatus();
                    uploadImageStatus.setmFileObj(file);
                    uploadImageStatus.mCallback = callback;
                    uploadImageStatus.mIndex = index;
                    mUploadImageStatusList.add(uploadImageStatus);

                }
                if(file.getType().equals(TYPE_VIDEO)){
                    TransCodeStatus ts = new TransCodeStatus();
                    ts.setmFileObj(file);
                    // The output name comes from the current time to the second, taken now while
                    // the video is being queued.
                    ts.setOutFile(getOutputFile());
                    ts.mCallback = callback;
                    ts.mIndex = index;
                    mTCStatusList.add(ts);
                }
            }
        }
        if (!isVideoConvertCode) {
            startTCTask();
        }

        // every picture of the list is converted and uploaded in turn by the converting thread
        if (!mbImageConvertThreadWorking) {
            mbImageConvertThreadWorking = true;
            new ImageConvertThread().start();
        }

    }

    /**
     * Transcodes the head of the queue, if any. Callers must make sure no other transcode is
     * running, since the callback always works on element 0.
     */
    private void startTCTask() {
        if (mTCStatusList.size() > 0) {
            FileUpload file = mTCStatusList.get(0).getmFileObj();
            startTransCode(file.getUrl(),mTCStatusList.get(0).getOutFile().getPath());
        }
    }

    /**
     * Starts the upload of tempFilePath and registers its status with status 2, keyed by the id
     * the service returns, which is the file's task id. For images with file info, the extra
     * carries the width, height and size, which the image thread updates beforehand when it
     * scales.
     */
    private String addToUploadList(FileUpload file, String tempFilePath, boolean bNeedDelete, String callback, int index) {
        // The server comes from mUploadData, so initUploader must have run before any queued file
        // reaches here.
        final String url = mUploadData.getUploadServer() + "?type=" + file.getType();
        String upId = addUploadTask(mCtx, url, tempFilePath,file.getType(),file.getTaskId());

        UploadStatus status = new UploadStatus();
        status.setType(file.getType());
        status.setFileUrl(file.getUrl());
        status.setTaskId(file.getTaskId());
        status.setStatus(2);
        status.setIsNeedDelete(bNeedDelete);

        UploadExtra ue = new UploadExtra();
        if (file.getType().equals(TYPE_IMAGE) && file.getFileInfo() != null ) {
            ue.setWidth(file.getFileInfo().getWidth());
            ue.setHeight(file.getFileInfo().getHeight());
            ue.setFileSize(file.getFileInfo().getFileSize());
        }

        status.setExtra(ue);
        setmCallback(callback, index, status);

        synchronized (this) {
            mUploadInfoList.put(upId, status);
        }

        outputList(MLog.getLineNum(), mUploadInfoList);

        return upId;
    }


    /**
     * Uploads one file path at once with no conversion, under a fresh random UUID as its id. The
     * type only goes into the URL; the part is always sent as an image, and no task id is set on
     * the status.
     */
    public void initUploaderNative(String path, String callback, int index, CloudWebViewFragment frag,String type, String serverUrl){
        synchronized (this) {
            mUploaderCallBack = null;
            this.mWebFragment = frag;
            this.mWebView = mWebFragment.getWebview();

            String uploadServer = serverUrl;
            final String url = uploadServer + "?type=" + type;
            String upId = addUploadTask(mCtx, url, path, TYPE_IMAGE, UUID.randomUUID().toString());

            UploadStatus status = new UploadStatus();
            status.setType(TYPE_IMAGE);
            status.setFileUrl(path);
            status.setStatus(2);

            setmCallback(callback, index, status);

            mUploadInfoList.put(upId, status);
        }
    }

    public void setmCallback(String callback, int index, UploadStatus status){
        status.mCallback = callback;
        status.mIndex = index;
    }

    public void cancelUploadTask(String callback){

    }

    /**
     * Output is 640x360 at the configured bit rates. The context must be an Activity, or the cast
     * throws.
     */
    private void startTransCode(String inputPath, String outputPath) {
        mMediaTranscoder = new MediaTranscoder(inputPath, outputPath, VIDEOBITRATE, AUDEOBITRATE, 640, 360, TranscodeCallback,(Activity)mCtx);
        mMediaTranscoder.start();
    }

    private void cancelTransCode() {
        if (mMediaTranscoder != null) {
            mMediaTranscoder.cancle();
            mMediaTranscoder = null;
        }
    }

    /**
     * Creates the transcode folder under external storage and names the file from the timestamp
     * string plus ".mp4". It returns null when the folder cannot be written.
     */
    private File getOutputFile() {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/alvotro/", "transcode");
        dir.mkdirs();
        return (dir.canWrite() ? new File(dir, getDateTimeString() + ".mp4") : null);
    }

    private String getDateTimeString() {
        // Pattern gives year, month, day, hour, minute and second joined by underscores, with US
        // locale so the digits do not change with the device locale.
        final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        final GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }


    /**
     * Does nothing until a service binding from addUploadTask has connected.
     */
    public void stopUpload(String uploadId) {
        if (mService != null)
            mService.stopUpload(uploadId);
    }

    /**
     * Converts and queues the head of the image queue, with the same steps as ImageConvertThread
     * except that it records the computed target size instead of the saved bitmap's size.
     */
    private void convertImg() {
        if (mUploadImageStatusList.size() > 0) {
            FileUpload file = mUploadImageStatusList.get(0).getmFileObj();

            String out_file_path = file.getUrl();
            SelFileInfo sel_file_info = file.getFileInfo();
            boolean bNeedDelete = false;

            if (sel_file_info != null) {
                boolean isOriginal = sel_file_info.getIsOriginal();
                if (!isOriginal) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getUrl(), options);
                    int realWidth = options.outWidth;
                    int realHeight = options.outHeight;
                    float scaleH = 1.0f;
                    float scale = 1.0f;
                    boolean toScale = false;

                    Matrix matrix = new Matrix();
                    try {
                        ExifInterface exif = new ExifInterface(file.getUrl());
                        int orientation = exif.getAttributeInt("Orientation", 0);
                        if(orientation == 6) {
                            matrix.postRotate(90f);
                        } else if (orientation == 3) {
                            matrix.postRotate(180f);
                        } else if (orientation == 8) {
                            matrix.postRotate(270f);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(realHeight > REQUIRED_WIDTH){
                        scaleH = REQUIRED_WIDTH/(float)realHeight;
                        toScale = true;
                    }

                    if(realWidth > REQUIRED_HIGHT){
                        scale = REQUIRED_HIGHT/(float)realWidth;
                        toScale = true;
                    }
                    if(toScale) {
                        if (scale > scaleH) {
                            scale = scaleH;
                        }

                        int dstWidth = (int) (realWidth * scale);
                        int dstHeight = (int) (realHeight * scale);

                        int scaleOut = 1;
                        while (options.outWidth / scaleOut >= REQUIRED_WIDTH ||
                                options.outHeight / scaleOut >= REQUIRED_HIGHT) {
                            scaleOut *= 2;
                        }

                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        o2.inSampleSize = scaleOut;
                        Bitmap bm = BitmapFactory.decodeFile(file.getUrl(), o2);
                        Bitmap orientationBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                        String image_cache_dir = Environment.getExternalStorageDirectory().toString() + "/alvotro/imagecache";
                        new File(image_cache_dir).mkdirs();

                        final String uuid = getMyUUID();
                        out_file_path = image_cache_dir + "/" + uuid + ".jpg";
                        Config.saveMyBitmap(out_file_path, orientationBitmap);
                        bm.recycle();


                        sel_file_info.setWidth(dstWidth);
                        sel_file_info.setHeight(dstHeight);
                        sel_file_info.setFileSize(new File(out_file_path).length());
                        bNeedDelete = true;
                    }
                }
            }

            file.setUrl(out_file_path);

            addToUploadList(file, out_file_path, bNeedDelete, mUploadImageStatusList.get(0).mCallback, mUploadImageStatusList.get(0).mIndex);
            mUploadImageStatusList.remove(0);
        }
    }

    private String getMyUUID(){
        UUID uuid = UUID.randomUUID();
        final String uniqueId = uuid.toString();
        return uniqueId;
    }

    /**
     * Logs every status in the map with the given line number; HashMap gives no fixed order, so
     * positions may differ between calls.
     */
    public void outputList(int lineNum, HashMap<String, UploadStatus> list){
        MLog.d(TAG, "start-------------------------------------------------------------------------------------------------");

        for( int i = 0; i < list.size(); i++) {
            Object[] objList = list.values().toArray();
            final UploadStatus us = (UploadStatus) objList[i];
            MLog.d(TAG,"lineNum = " + lineNum);
            MLog.d(TAG, "UploadStatus data at pos = " + i + "callback = " + us.mCallback + " index = " + us.mIndex);
        }

        MLog.d(TAG,"end-------------------------------------------------------------------------------------------------");
    }

    /**
     * Processes the image queue one file at a time while holding the Uploader lock, then exits and
     * clears the working flag once the queue is empty.
     */
    public class ImageConvertThread extends Thread {

        @Override
        public void run() {
            while(true)  {
                synchronized (Uploader.this) {
                    // Files marked original or lacking file info are uploaded from their own path
                    // without being decoded.
                    if( mUploadImageStatusList.size() > 0 )
                    {
                        FileUpload file = mUploadImageStatusList.get(0).getmFileObj();

                        String out_file_path = file.getUrl();
                        SelFileInfo sel_file_info = file.getFileInfo();
                        boolean bNeedDelete = false;

                        if (sel_file_info != null) {
                            boolean isOriginal = sel_file_info.getIsOriginal();
                            if (!isOriginal) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                // With inJustDecodeBounds set, only the size is read, so the full
                                // image is not loaded just to decide on scaling.
                                BitmapFactory.decodeFile(file.getUrl(), options);
                                int realWidth = options.outWidth;
                                int realHeight = options.outHeight;
                                float scaleH = 1.0f;
                                float scale = 1.0f;
                                boolean toScale = false;

                                Matrix matrix = new Matrix();
                                try {
                                    ExifInterface exif = new ExifInterface(file.getUrl());
                                    // EXIF values 6, 3 and 8 add a 90, 180 or 270 degree turn. Any
                                    // other value, or a read failure, leaves the image unrotated.
                                    int orientation = exif.getAttributeInt("Orientation", 0);
                                    if(orientation == 6) {
                                        matrix.postRotate(90f);
                                    } else if (orientation == 3) {
                                        matrix.postRotate(180f);
                                    } else if (orientation == 8) {
                                        matrix.postRotate(270f);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                if(realHeight > REQUIRED_WIDTH){
                                    scaleH = REQUIRED_WIDTH/(float)realHeight;
                                    toScale = true;
                                }

                                if(realWidth > REQUIRED_HIGHT){
                                    scale = REQUIRED_HIGHT/(float)realWidth;
                                    toScale = true;
                                }
                                // The smaller of the two factors wins, so both sides fit. E.g.
                                // 4000x3000 gives 0.32 from the width and 0.427 from the height,
                                // so 0.32 is used and the target is 1280x960.
                                if(toScale) {
                                    if (scale > scaleH) {
                                        scale = scaleH;
                                    }

                                    int dstWidth = (int) (realWidth * scale);
                                    int dstHeight = (int) (realHeight * scale);

                                    // Doubles the power-of-two sample size until both sides drop
                                    // below 1280. For 4000x3000, 2 still leaves 2000, but 4 gives
                                    // 1000x750, so the decode uses 4.
                                    int scaleOut = 1;
                                    while (options.outWidth / scaleOut >= REQUIRED_WIDTH ||
                                            options.outHeight / scaleOut >= REQUIRED_HIGHT) {
                                        scaleOut *= 2;
                                    }

                                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                                    o2.inSampleSize = scaleOut;
                                    Bitmap bm = BitmapFactory.decodeFile(file.getUrl(), o2);
                                    Bitmap orientationBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                                    String image_cache_dir = Environment.getExternalStorageDirectory().toString() + "/alvotro/imagecache";
                                    new File(image_cache_dir).mkdirs();

                                    final String uuid = getMyUUID();
                                    out_file_path = image_cache_dir + "/" + uuid + ".jpg";
                                    // The rotated copy goes into the image cache under a random
                                    // UUID name and is marked for deletion after its upload
                                    // completes.
                                    Config.saveMyBitmap(out_file_path, orientationBitmap);
                                    bm.recycle();


                                    // Records the saved bitmap's real size, e.g. 750x1000 when a
                                    // 1000x750 decode was turned 90 degrees, so the width and
                                    // height sent reflect the rotation.
                                    sel_file_info.setWidth(orientationBitmap.getWidth());
                                    sel_file_info.setHeight(orientationBitmap.getHeight());
                                    sel_file_info.setFileSize(new File(out_file_path).length());
                                    bNeedDelete = true;
                                }
                            }
                        }

                        file.setUrl(out_file_path);
                        // The head is read again for its callback and index before it is removed,
                        // and all of this happens under the same lock as initUploader's additions.
                        addToUploadList(file, out_file_path, bNeedDelete, mUploadImageStatusList.get(0).mCallback, mUploadImageStatusList.get(0).mIndex);
                        mUploadImageStatusList.remove(0);
                    }
                    else {
                        mbImageConvertThreadWorking = false;
                        return;
                    }
                }
            }
        }
    }

}
