/*
 * Uploads images and videos to an upload server through a bound upload service, and reports each
 * upload's progress and result to callbacks or to JavaScript in a WebView. Images go through
 * convertImg, which may shrink and rotate them into a cache copy before queueing. Videos are
 * queued in mTCStatusList and transcoded one at a time; only the head of that list is ever active.
 * When the transcoded video and then its thumbnail have both uploaded, the next transcode starts.
 * All upload events arrive at uploadReceiver, which looks up the upload ID in mUploadInfoList. It
 * then either forwards the event to that entry's own receiver or updates the entry's status and
 * notifies its callbacks.
 */
package com.alvotro.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService4Res;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.alvotro.av.media.MediaInfo;
import com.alvotro.av.media.MediaTranscoder;
import com.alvotro.av.utils.Config;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.njs.top;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.SelFileInfo;
import com.alvotro.vcloud.ui.data.UploadData;
import com.alvotro.vcloud.ui.data.UploadExtra;
import com.alvotro.vcloud.ui.data.UploadResult;
import com.alvotro.vcloud.ui.data.UploadStatu;
import com.alvotro.vcloud.ui.data.UploadStatus;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.UploaderCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps per-instance queues and maps, so all calls for one batch of files must go through the same
 * Uploader; the Context given at construction is used to start uploads and show toasts.
 */
public class Uploader {
    private static final String TAG = "Uploader";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    /**
     * Bit rates handed to every new MediaTranscoder, here 1,024,000 and 64,000; they are public
     * and static, so changing them affects every later transcode in every instance.
     */
    public static int VIDEOBITRATE = 1024*1000;
    public static int AUDEOBITRATE = 64*1000;
    /**
     * Replaced on every addUploadTask call, so unbindService only unbinds the connection made for
     * the most recent upload.
     */
    ServiceConnection mConnection;
    /**
     * Set once the service binds and cleared on disconnect; stopUpload does nothing while it is
     * null.
     */
    UploadService4Res mService;
    private UploadData mUploadData;
    /**
     * Listener given to the second initUploaderNative overload; the other entry points set it to
     * null, so only uploads started after that overload report to it.
     */
    UploaderCallBack mUploaderCallBack;
    private Intent upIntent;
    /**
     * Maps each upload ID to its UploadStatus; uploadReceiver drops events for IDs not found here.
     */
    private Map<String, UploadStatus> mUploadInfoList = new HashMap<String, UploadStatus>(); //key:上报ID
    /**
     * The transcoder for the head of mTCStatusList, replaced each time startTransCode runs.
     */
    private  MediaTranscoder mMediaTranscoder = null;
    /**
     * Maps a video's upload ID to its transcoded temporary file, so the per-upload receivers can
     * read its size and delete it.
     */
    private  Map<String, File> mVideoUploadList = new HashMap<String, File>(); //key:上报ID
    /**
     * Queue of videos waiting to transcode; index 0 is the one in progress and is removed only
     * when its transcode or upload chain ends.
     */
    private List<TransCodeStatus> mTCStatusList = new ArrayList<TransCodeStatus>();
    /**
     * Images waiting for conversion; convertImg drains it completely on the calling thread.
     */
    private List<UploadImageStatus> mUploadImageStatusList = new ArrayList<UploadImageStatus>();

    /**
     * Target for sendMessageToJs; while it is null, JavaScript notifications are skipped.
     */
    private WebView webview = null;
    private Gson mGson = new Gson();

    /**
     * When true, transcode failures are reported with a fixed cancel message; when false, the
     * message is left unset.
     */
    private boolean mCancelTranscoderNeedDelDate = true;

    /**
     * Receives events for every upload this class starts and routes them by upload ID to the
     * matching entry.
     */
    public final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        @Override
        public void onProgress(String uploadId, int progress) {
            synchronized (this) {
                Log.e(TAG, "The progress of the upload with ID " + uploadId + " is: " + progress);
                UploadStatus data = mUploadInfoList.get(uploadId);
                if (data != null) {
                    // An entry with its own receiver, such as a transcoded video or its thumbnail,
                    // handles the event itself, and the shared handling below is skipped.
                    if (data.mCallBack != null) {
                        data.mCallBack.onProgress(uploadId, progress);
                    } else {
                        // Status 1 carries the progress percentage as the message text, e.g. "40".
                        data.setStatus(1);
                        data.setMessage(String.valueOf(progress));
                        uploadCallBack(data);
                    }
                }
            }
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            synchronized (this) {
                String message = "Error in upload with ID: " + uploadId + ". " + exception.getLocalizedMessage();
                Log.e(TAG, message, exception);
                UploadStatus data = mUploadInfoList.get(uploadId);
                if (data != null) {
                    if (data.mCallBack != null) {
                        data.mCallBack.onError(uploadId, exception);
                    } else {
                        // Status 4 is the failure status used on every error path in this class.
                        data.setStatus(4);
                        uploadCallBack(data);
                    }
                }
            }
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
            synchronized (this) {
                String message = "Upload with ID " + uploadId + " is completed: " + serverResponseCode + ", "
                        + serverResponseMessage;
                Log.e(TAG, message);
                UploadStatus data = mUploadInfoList.get(uploadId);
                if (data != null) {
                    if (data.mCallBack != null) {
                        data.mCallBack.onCompleted(uploadId, serverResponseCode, serverResponseMessage);
                    } else {
                        try {
                            // The response body is JSON with a message field; if parsing fails or
                            // the message is null, the catch below shows a toast and the status
                            // stays at 2.
                            UploadResult re = JSON.parseObject(serverResponseMessage, UploadResult.class);
                            // the server reports a failed upload through the message; it is then marked as failed
                            if (re.getMessage().equals("文件上传出错")) {
                                data.setStatus(4);
                            } else {
                                data.setMessage(re.getMessage());
                                data.setStatus(3);
                            }
                            uploadCallBack(data);
                            // The JavaScript notification is sent only when there is no
                            // UploadCallback and the status is 3, and it uses the JavaScript
                            // function name stored in mCallback.
                            if (data.uploadCallback == null) {
                                UploadStatu statu = new UploadStatu();
                                statu.setFileUrl(data.getFileUrl());
                                statu.setMessage(data.getMessage());
                                statu.setExtra(data.getExtra());
                                statu.setStatus(data.getStatus());
                                statu.setmCallback(data.mCallback);
                                if (data.getStatus() == 3) {
                                    sendMessageToJs(statu);
                                }
                            }
                        } catch (Exception e1) {
                            Toast.makeText(mCtx, "上传文件失败", Toast.LENGTH_SHORT).show();
                        }
                        // The listener from the second initUploaderNative overload gets onError
                        // for status 4 and onCompleted otherwise, which includes the parse-failure
                        // case.
                        if (mUploaderCallBack != null) {
                            if (data.getStatus() == 4)
                                mUploaderCallBack.onError(uploadId, new Exception(serverResponseMessage));
                            else
                                mUploaderCallBack.onCompleted(uploadId, serverResponseCode, serverResponseMessage);
                        }
                        outputList(MLog.getLineNum(), mUploadInfoList);
                        // The entry is removed only on this shared path, so entries that have
                        // their own receiver stay in the map.
                        mUploadInfoList.remove(uploadId);
                        outputList(MLog.getLineNum(), mUploadInfoList);
                        // Only image cache copies made by convertImg have isNeedDelete set, and
                        // their fileUrl points at the copy, so the user's original file is never
                        // deleted here.
                        if (data.getType().equals(TYPE_IMAGE) && data.getIsNeedDelete()) {
                            File file = new File(data.getFileUrl());
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Neither side of a converted image may exceed 1280 pixels; half of this width, 640, is also
     * passed to MediaInfo for videos.
     */
    final int REQUIRED_WIDTH = 1280;
    final int REQUIRED_HIGHT = 1280;

    private Context mCtx ;
    /**
     * Leaves mCtx null, so this constructor suits only calls that take their own Context, such as
     * addUploadTask.
     */
    public Uploader() {
    }

    public Uploader(Context ctx) {
        mCtx = ctx;
    }

 
    public  void  setWebview(WebView webview){
        this.webview = webview;
    }

    /**
     * Tolerates a missing UploadCallback, so status updates can be sent without checking first.
     */
    private void uploadCallBack(UploadStatus status) {
        if (status.uploadCallback != null)
            status.uploadCallback.call(status);
    }

    /**
     * Starts the upload in the service and binds to it so that stopUpload can reach it. The upload
     * ID returned is the one supplied by the caller, so callers choose it, either a random UUID or
     * the file's task ID.
     */
    public String addUploadTask(Context ctx, String serverUrl, String fileToUpload, String type, String upId) {
        StringBuilder builder=new StringBuilder();
        // The field name is built with embedded quotes and semicolons so that it carries a name
        // and a mimeType alongside itself; a type other than the two constants leaves it empty.
        if(type.equals(TYPE_IMAGE))
            builder.append("\"; name=\"file").append("\"; mimeType=\"image/jpeg");
        if(type.equals(TYPE_VIDEO))
            builder.append("\"; name=\"file").append("\"; mimeType=\"video/mp4");
        String paramNameString=builder.toString();
        // starting the upload
        UploadRequest request = new UploadRequest(ctx, upId, serverUrl);


        // The file is sent under its last path segment, or a null name if the path has no slash.
        request.addFileToUpload(fileToUpload, paramNameString, getFileName(fileToUpload), "application/octet-stream");
        try {

            // If starting or binding throws, the error is only logged and the ID is still
            // returned, so the caller registers a status for an upload that may never report.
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
            // BIND_AUTO_CREATE creates the service if needed; the connection above stores the
            // service binder for stopUpload.
            ctx.bindService(upIntent, mConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            Log.e(TAG, "UploadService error");
        }

        return upId;
    }


    /**
     * Only the last connection made by addUploadTask is unbound; it is a no-op before any upload
     * or when context is null.
     */
    public void unbindService(Context context) {
        if (context!=null&&mConnection!=null){
            context.unbindService(mConnection);
        }

    }

    /**
     * Passes the status as a JSON string to the JavaScript function whose name is in
     * statu.mCallback.
     */
    public void sendMessageToJs(final UploadStatu statu){
        // Backslashes are escaped before quotes so the added escapes are not doubled; {"a":"x\y"}
        // becomes {\"a\":\"x\\y\"}, which is valid inside the double-quoted JavaScript argument
        // built below.
        String message = NBSGsonInstrumentation.toJson(mGson, statu).replace("\\", "\\\\").replace("\"", "\\\"");
        final String jsonString = message;
        if(webview != null){

            // The WebView is driven from its own thread, so loadUrl is posted rather than called
            // from the upload-event thread.
            webview.post(new Runnable() {
                @Override
                public void run() {

                    // Produces javascript:fn("...escaped json..."); the function name is inserted
                    // unescaped, and a null name yields the text null.
                    final String _url =
                            "javascript:"+statu.mCallback +"(\"" + jsonString + "\")";
                    webview.loadUrl(_url);
                }
            });
        }
    }

    public ServiceConnection getmConnection(){
        return mConnection;
    }

    /**
     * Same escaping and posting as the overload above, but it serialises the whole UploadStatus,
     * including its callback fields, as Gson sees them.
     */
    public void sendMessageToJs(final UploadStatus status) {
        String message = NBSGsonInstrumentation.toJson(mGson, status).replace("\\","\\\\").replace("\"","\\\"");
        final  String jsonString  = message;
        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    final String _url =
                            "javascript:"+ status.mCallback +"(\"" + jsonString + "\")";
                    webview.loadUrl(_url);
                }
            });
        }
    }


    /**
     * For "/sdcard/a/b.jpg" it returns "b.jpg", for a path ending in "/" an empty string, and for
     * a path with no slash null; end is a length, so it is never -1.
     */
    private String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    /**
     * Starts a single image upload for a script caller; the type only chooses the server query
     * parameter, and the file is always sent as an image.
     */
    public void initUploaderNative(String path, String callback,String type, String serverUrl,UploadCallback uploadCallback) {
        synchronized (this) {
            mUploaderCallBack = null;

            String upId;
            String uploadServer = serverUrl;
            String url = uploadServer+"?type="+type;
            // The status is registered after the upload has started; any event that arrives before
            // the put below finds no entry and is ignored.
            upId = addUploadTask(mCtx, url, path, TYPE_IMAGE, UUID.randomUUID().toString());

            UploadStatus status = new UploadStatus();
            status.setType(TYPE_IMAGE);
            status.setFileUrl(path);
            status.uploadCallback = uploadCallback;
            status.setStatus(2);
            setmCallback(callback, status);
            mUploadInfoList.put(upId, status);
        }
    }
    /**
     * Like the overload above, but it uses the configured upload domain and reports through
     * UploaderCallBack instead of UploadCallback or JavaScript.
     */
    public void initUploaderNative(String path, String type, UploaderCallBack upCallback) {
        mUploaderCallBack = upCallback;

        String upId;
        String uploadServer = ConfigurationFactory.getConfiguration().getUploadDomain();
        String url = uploadServer+"?type="+type;
        upId = addUploadTask(mCtx, url, path, TYPE_IMAGE, UUID.randomUUID().toString());

        UploadStatus status = new UploadStatus();
        status.setType(TYPE_IMAGE);
        status.setFileUrl(path);
        status.setStatus(2);
        // No JavaScript function name is stored, so sendMessageToJs is never given a target for
        // these uploads.
        setmCallback(null, status);
        mUploadInfoList.put(upId, status);
    }

    public void setmCallback(String callback, UploadStatus status){
        status.mCallback = callback;
    }

    /**
     * Splits a batch into image conversion jobs and video transcode jobs and starts both. Images
     * are resized and queued synchronously before this returns, while videos continue through the
     * transcoder callbacks.
     */
    public void initUploader(UploadData data, UploadCallback callback) {
        mUploaderCallBack = null;

        mUploadData = data;
        Config.Log(this, "UpdateScreenshot data = " + data);

        // Checked before the new files are added, so a transcode is started only when none is
        // running; otherwise the new videos wait behind the current head.
        boolean isVideoConvertCode = false;
        if(mTCStatusList.size()>0){
            isVideoConvertCode = true;
        }
        for (FileUpload file : mUploadData.getFiles()) {
            synchronized (this) {
                if(file.getType().equals(TYPE_IMAGE)) {
                    UploadImageStatus uploadImageStatus = new UploadImageStatus();  //convert the file
                    uploadImageStatus.setmFileObj(file);
                    uploadImageStatus.mCallback = callback;
                    mUploadImageStatusList.add(uploadImageStatus);
                }

                if (file.getType().equals(TYPE_VIDEO)) { //start to transcode
                    TransCodeStatus ts = new TransCodeStatus();
                    ts.setmFileObj(file);
                    // The output file is named by the current second and stored in a shared
                    // transcode directory; it is null when that directory can't be written.
                    ts.setOutFile(getOutputFile());
                    ts.mCallback = callback;
                    mTCStatusList.add(ts);
                }
            }
        }

        if(!isVideoConvertCode)
            startTCTask();

        // Runs after the transcode has started, so images are converted on this thread while the
        // video transcodes.
        convertImg();
    }

    /**
     * Starts only the head of the queue; the completion and failure paths remove the head and call
     * this again, which processes videos one after another.
     */
    private void startTCTask(){
        if (mTCStatusList.size() > 0) {
            FileUpload file = mTCStatusList.get(0).getmFileObj();
            startTransCode(file.getUrl(), mTCStatusList.get(0).getOutFile().getPath());
        }
    }

    /**
     * Starts the upload of tempFilePath and registers its status under the returned ID. The status
     * records file.getUrl() as its fileUrl, which is why callers set the URL before calling.
     * Width, height and size are copied into the extra only for images that have file info; videos
     * fill theirs in afterwards.
     */
    private String addToUploadList(FileUpload file, String tempFilePath, boolean bNeedDelete, UploadCallback callback, int index) {
        // The server URL comes from the UploadData given to initUploader, so this can only run
        // after initUploader.
        String url = mUploadData.getUploadServer()+"?type="+file.getType();
        String upId = addUploadTask(mCtx, url, tempFilePath, file.getType(), file.getTaskId());

        UploadStatus status = new UploadStatus();
        status.setType(file.getType());
        status.setFileUrl(file.getUrl());
        status.setTaskId(file.getTaskId());
        status.setStatus(2);
        status.setIsNeedDelete(bNeedDelete);
        /**
         * 构造UploadExtra
         */
        UploadExtra ue = new UploadExtra();

        if (file.getType().equals(TYPE_IMAGE)) {

            if (file.getFileInfo() != null) {
                ue.setWidth(file.getFileInfo().getWidth());
                ue.setHeight(file.getFileInfo().getHeight());
                ue.setFileSize(file.getFileInfo().getFileSize());

            }
        }
        status.setExtra(ue);
        // The index is stored for logging only; every caller in this class passes 0.
        setCallback(callback, index, status);

        synchronized (this) {
            mUploadInfoList.put(upId, status);
        }

        outputList(MLog.getLineNum(), mUploadInfoList);
        return upId;
    }

    public void setCallback(UploadCallback callback, int index, UploadStatus status) {
        status.uploadCallback = callback;
        status.mIndex = index;
    }

    /**
     * Builds a 640x360 transcoder for the head of mTCStatusList; all later progress and results
     * arrive through TranscodeCallback.
     */
    private void startTransCode(String inputPath, String outputPath) {
        mMediaTranscoder = new MediaTranscoder(inputPath, outputPath, VIDEOBITRATE, AUDEOBITRATE, 640, 360,
                TranscodeCallback, mCtx);

        try {
            mMediaTranscoder.start();
        } catch (Exception e ) {
            UploadStatus data = new UploadStatus();
            data.setTaskId(mTCStatusList.get(0).getmFileObj().getTaskId());
            data.setStatus(4);
            data.uploadCallback = mTCStatusList.get(0).mCallback;
            if(mCancelTranscoderNeedDelDate) {
                data.setMessage("手动取消");
            }
            uploadCallBack(data);

            if (mTCStatusList.size() > 0) {
                TransCodeStatus tc = mTCStatusList.get(0);
                tc.mResult = -1; //表示转码失败
                if(tc.getOutFile().exists()){
                    tc.getOutFile().delete();
                }
                mTCStatusList.remove(0);
            }
            startTCTask();
        }
    }


    /**
     * Only asks the transcoder to stop and forgets it; status reporting and dequeuing are left to
     * the transcoder's callbacks.
     */
    public void cancelTransCode() {
        // Send a cancel request to the transcoder instance
        if (mMediaTranscoder != null) {
            mMediaTranscoder.cancle();
            mMediaTranscoder = null;
        }
    }

    /**
     * Creates the transcode directory under external storage if needed; two calls in the same
     * second return the same name.
     */
    private File getOutputFile() {

        File dir = new File(Environment.getExternalStorageDirectory().toString() +"/alvotro/", "transcode");
        dir.mkdirs();

        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() +".mp4");
        } else {
            return null;
        }
    }

    /**
     * Gives names such as 2020_01_02_03_04_05; Locale.US keeps the digits ASCII whatever the
     * device locale is.
     */
    private String getDateTimeString() {
        SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }

    /**
     * Has an effect only after the service has bound; before that the request is dropped silently.
     */
    public void stopUpload(String uploadId) {
        if (mService != null)
            mService.stopUpload(uploadId);
    }


    // Transcoder Callbacks




    private MediaTranscoder.ITranscoderCallback TranscodeCallback = new MediaTranscoder.ITranscoderCallback() {

        // Reports the head video's transcode progress. Status 6 carries a percentage as text, and
        // top is flagged as having a transcode running.
        @Override
        public void onProgressUpdated(long done, long total) {
            TransCodeStatus tc = mTCStatusList.get(0);
            tc.mFrameCount = tc.mFrameCount + 1;
            // done/total is a fraction from 0 to 1; for example 40 of 200 gives 0.2, or 20
            // percent.
            tc.mProgress = (double)done / total;
            double progress = tc.mProgress*100;
            // Sends only when the whole-percent part is a multiple of 5; 20.0 to 20.99 all pass,
            // so several reports can share one bucket, while 18.5 is skipped.
            if((int)(progress)%5 ==0) {
                UploadStatus data = new UploadStatus();
                data.setFileUrl(tc.getmFileObj().getUrl());
                data.setStatus(6);
                data.setMessage(String.valueOf(progress));
                data.setType(Uploader.TYPE_VIDEO);
                data.uploadCallback = tc.mCallback;
                data.setTaskId(tc.getmFileObj().getTaskId());
                uploadCallBack(data);
            }

            top.mVideoTransCodeing = true;
            top.mVideoTransCodeUploader = Uploader.this;

            MLog.d(TAG, "Transcoder onProgressUpdated:" + tc.mProgress);


        }

        @Override
        public void onConversionCompleted() {
            // Starts the upload of the transcoded file, then attaches a receiver for it. That
            // receiver uploads a thumbnail when the video is done, and the thumbnail's receiver
            // makes the final report and advances the queue.
            synchronized (this) {
                top.mVideoTransCodeing = false;
                top.mVideoTransCodeUploader = null;

                TransCodeStatus tc = mTCStatusList.get(0);
                tc.mProgress = 1.0;
                tc.mResult = 1;

                // The head stays in mTCStatusList during the upload, so no other transcode starts
                // until the upload chain removes it.
                String upId = addToUploadList(tc.getmFileObj(), tc.getOutFile().getPath(), false, tc.mCallback, 0);

                if (tc.getmFileObj().getType().equals(Uploader.TYPE_VIDEO)) {
                    mVideoUploadList.put(upId, tc.getOutFile());
                }



                // MediaInfo reads the transcoded file's dimensions as strings; Integer.parseInt
                // throws if they are not numeric.
                UploadStatus data = mUploadInfoList.get(upId);

                File videoTempFile = mVideoUploadList.get(upId);
                MediaInfo mi = new MediaInfo(videoTempFile.getAbsolutePath(), mCtx, REQUIRED_WIDTH / 2);
                data.getExtra().setWidth(Integer.parseInt(mi.getWidth()));
                data.getExtra().setHeight(Integer.parseInt(mi.getHeight()));
                data.getExtra().setFileSize(videoTempFile.length());
                // Attaching this receiver makes uploadReceiver forward this upload's events here
                // instead of handling them itself.
                data.mCallBack =  new AbstractUploadServiceReceiver() {
                    @Override
                    public void onProgress(String uploadId, int progress) {
                                                               UploadStatus data = mUploadInfoList.get(uploadId);
                        data.setStatus(1);
                        data.setMessage(String.valueOf(progress));
                        uploadCallBack(data);
                    };


                    // A failed video upload reports status 4, deletes the transcoded file, drops
                    // the head and starts the next transcode; no thumbnail is made.
                    @Override
                    public void onError(final String uploadId, Exception exception) {
                        MLog.d(TAG,"video upload error>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                        if (!mTCStatusList.isEmpty()){
                            mTCStatusList.remove(0);
                        }

                        UploadStatus data = mUploadInfoList.get(uploadId);
                        data.setStatus(4);
                        uploadCallBack(data);

                        File videoTempFile = mVideoUploadList.get(uploadId);
                       if(videoTempFile != null && videoTempFile.exists())
                            videoTempFile.delete();
                        startTCTask();

                    }

                    // Takes the thumbnail from the original video rather than the transcoded copy
                    // and scales it to 640. The temporary video is then deleted and the thumbnail
                    // is uploaded; the UploadCallback is not called until the thumbnail finishes.
                    @Override
                    public void onCompleted(final String uploadId, int serverResponseCode, String serverResponseMessage) {
                        MLog.d(TAG,"video upload onCompleted>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                        File videoTempFile = mVideoUploadList.get(uploadId);


                        UploadStatus data = mUploadInfoList.get(uploadId);

                        MediaInfo mi = new MediaInfo(videoTempFile.getAbsolutePath(), mCtx, REQUIRED_WIDTH / 2);
                        //set extra thumnail
                        try {
                            // If thumbnail creation throws, the error is only logged and the saved
                            // image is whatever bitmap MediaInfo already holds.
                            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(tc.getmFileObj().getFileInfo().getFileUrl(), MediaStore.Images.Thumbnails.MINI_KIND);
                            mi.setBitmap(mi.Resize(bmp, 640));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Size is read before the file is deleted below, because length() returns
                        // 0 for a missing file.
                        data.getExtra().setWidth(Integer.parseInt(mi.getWidth()));
                        data.getExtra().setHeight(Integer.parseInt(mi.getHeight()));
                        data.getExtra().setFileSize(videoTempFile.length());


                        if(videoTempFile != null && videoTempFile.exists())
                            videoTempFile.delete();
                        UploadResult re = JSON.parseObject(serverResponseMessage, UploadResult.class);

                        // Status 3 and the server message are set now but are reported only from
                        // the thumbnail receiver below.
                        data.setMessage(re.getMessage());
                        data.setStatus(3);

                        // Every video uses the same fixed thumbnail path, which is safe only while
                        // the queue processes one video at a time.
                        String bmpPath = Environment.getExternalStorageDirectory().getPath() + "/alvotro/video_cut.jpg";
                        Config.saveMyBitmap(bmpPath, mi.getBitmap());


                        FileUpload fo = new FileUpload();
                        fo.setType("image");
                        String tempFilePath = bmpPath;
                        // The thumbnail is uploaded as an image with no task ID or file info, and
                        // it reuses the video's UploadCallback.
                        String upIdThumb = addToUploadList(fo, tempFilePath, false, tc.mCallback, 0);
                        UploadStatus dataThumb = mUploadInfoList.get(upIdThumb);
                        dataThumb.mCallBack =  new AbstractUploadServiceReceiver() {
                            @Override
                            public void onProgress(String uploadId, int progress) {}
                            @Override
                            public void onError(String uploadId, Exception exception) {
                                File vCutTemp = new File(bmpPath);
                                if (vCutTemp.exists())
                                    vCutTemp.delete();
                                uploadCallBack(data);
                                if (!mTCStatusList.isEmpty())
                                    mTCStatusList.remove(0);
                                startTCTask();
                            }
                            @Override
                            public void onCompleted(final String uploadId, int serverResponseCode, String serverResponseMessage) {
                                File vCutTemp = new File(bmpPath);
                                if (vCutTemp.exists())
                                    vCutTemp.delete();
                                UploadResult reThumb = JSON.parseObject(serverResponseMessage, UploadResult.class);
                                // The server message for the thumbnail upload is stored as the
                                // video's screenshot reference before the final report.
                                data.getExtra().setScreenshot(reThumb.getMessage());
                                uploadCallBack(data);
                                // The head is removed only here or on an error path, so
                                // startTCTask moves on to the next video.
                                if (!mTCStatusList.isEmpty())
                                    mTCStatusList.remove(0);
                                startTCTask();
                            }
                        };
                    }
                };
        }

            MLog.d(TAG,"onConversionCompleted");
        }


        // Reports status 4 for the head video's task ID, deletes any partial output, removes the
        // head and starts the next transcode.
        @Override
        public void onConversionFailed(String error) {
            UploadStatus data = new UploadStatus();
            data.setTaskId(mTCStatusList.get(0).getmFileObj().getTaskId());
            data.setStatus(4);
            data.uploadCallback = mTCStatusList.get(0).mCallback;
            if(mCancelTranscoderNeedDelDate) {
                data.setMessage("手动取消");
            }
            uploadCallBack(data);

            if (mTCStatusList.size() > 0) {
                TransCodeStatus tc = mTCStatusList.get(0);
                tc.mResult = -1; //表示转码失败
                if(tc.getOutFile().exists()){
                    tc.getOutFile().delete();
                }
                mTCStatusList.remove(0);
            }
            startTCTask();
            MLog.d(TAG,"onConversionFailed");
        }
    };







    /**
     * Converts every queued image in order. Original-quality images and images without file info
     * are uploaded as they are. Others larger than 1280 on either side are decoded at a reduced
     * size, rotated upright according to EXIF, saved as a cache JPEG and uploaded from there with
     * isNeedDelete set.
     */
    private void convertImg() {
            while (mUploadImageStatusList.size() > 0) {
                    FileUpload file = mUploadImageStatusList.get(0).getmFileObj();
                    String out_file_path = file.getUrl();
                    SelFileInfo sel_file_info = file.getFileInfo();
                    boolean bNeedDelete = false;
                    if (sel_file_info != null) {
                            boolean isOriginal = sel_file_info.getIsOriginal();
                            if (!isOriginal) {
                                    int realWidth, realHeight;
                                    float scaleH, scale;
                                    boolean toScale;

                                    // Get image size
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // With inJustDecodeBounds set, only the dimensions are read
                                    // and no pixels are allocated.
                                    options.inJustDecodeBounds = true;
                                    NBSBitmapFactoryInstrumentation.decodeFile(file.getUrl(), options);
                                    realWidth = options.outWidth;
                                    realHeight = options.outHeight;
                                    scaleH = 1;
                                    scale = 1;
                                    toScale = false;

                                    //rotation angle
                                    Matrix m = new Matrix();
                                    try {

                                            ExifInterface exif = new ExifInterface(file.getUrl());
                                            int ori = exif.getAttributeInt(
                                                    ExifInterface.TAG_ORIENTATION,
                                                    ExifInterface.ORIENTATION_UNDEFINED);
                                            // EXIF orientation values 6, 3 and 8 mean the camera
                                            // was turned 90, 180 and 270 degrees; any other value,
                                            // or a read failure, leaves the matrix as identity.
                                            if (ori == 6) {
                                                    m.postRotate(90);
                                            } else if (ori == 3) {
                                                    m.postRotate(180);
                                            } else if (ori == 8) {
                                                    m.postRotate(270);
                                            }

                                    } catch (Exception e) {
                                            e.printStackTrace();
                                    }


                                    // scale the image into the appropriate size
                                    if (realHeight > REQUIRED_HIGHT) {
                                            // Images up to 1280 pixels on both sides keep toScale
                                            // false and upload unchanged without rotation, even
                                            // when the EXIF data says they are turned.
                                            scaleH = (float) REQUIRED_HIGHT
                                                    / (float) realHeight;
                                            toScale = true;
                                    }
                                    if (realWidth > REQUIRED_WIDTH) {
                                            scale = (float) REQUIRED_WIDTH
                                                    / (float) realWidth;
                                            toScale = true;
                                    }

                                    // scale the image
                                    if (toScale) {
                                            // The smaller factor wins, so the longer side sets the
                                            // size: for 4000x3000, 0.32 beats 0.4267, giving
                                            // 1280x960.
                                            if (scale > scaleH) {
                                                    scale = scaleH;
                                            }

                                           final int dstWidth = (int) (realWidth * scale);
                                           final int dstHeight = (int) (realHeight * scale);

                                            // Finds the smallest power of two that brings both
                                            // sides under 1280: 4000x3000 needs 4 (1000x750), and
                                            // 1281x800 needs 2 (640x400).
                                            int scaleOut = 1;

                                            while (options.outWidth / scaleOut >= REQUIRED_WIDTH
                                                    || options.outHeight / scaleOut >= REQUIRED_HIGHT) {
                                                    scaleOut *= 2;
                                            }

                                            BitmapFactory.Options optionsSmall = new BitmapFactory.Options();
                                            optionsSmall.inSampleSize = scaleOut;
                                            Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(file.getUrl(), optionsSmall);
                                            //rotate the image
                                            Bitmap orientBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

                                            String image_cache_dir = Environment.getExternalStorageDirectory().toString() +  "/alvotro/imagecache";
                                            File cache_dir = new File(image_cache_dir);
                                            cache_dir.mkdirs();
                                            String uuid = getMyUUID();
                                            // A fresh UUID names each cache file, so images
                                            // converted in one batch never overwrite each other.
                                            out_file_path = image_cache_dir + "/" + uuid
                                                    + ".jpg";

                                            Config.saveMyBitmap(out_file_path, orientBm);
                                            sel_file_info.setWidth(orientBm.getWidth());
                                            sel_file_info.setHeight(orientBm.getHeight());
                                            bm.recycle();

                                            File img_file = new File(out_file_path);
                                            long file_size = img_file.length();
                                            sel_file_info.setFileSize(file_size);
                                            // Marks the cache copy for deletion after a successful
                                            // upload; the original stays untouched.
                                            bNeedDelete = true;
                                    }
                            }
                    }

                    // Must precede addToUploadList, which records file.getUrl() as the status
                    // fileUrl that the delete step relies on.
                    file.setUrl(out_file_path);
                    addToUploadList(file, out_file_path, bNeedDelete, mUploadImageStatusList.get(0).mCallback, 0);
                    // The head is removed only after its upload has been queued, so index 0 always
                    // refers to the file being worked on.
                    mUploadImageStatusList.remove(0);

            }
    }


    private String getMyUUID(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Logs the JavaScript function name and index of every tracked upload, with a caller-supplied
     * line number to tell calls apart.
     */
    public void outputList(int lineNum, Map<String, UploadStatus> list) {
        MLog.d(TAG,"start-------------------------------------------------------------------------------------------------");
        for (int i = 0; i< list.size();i++) {
            Object[] objList = list.values().toArray();
            UploadStatus us = (UploadStatus)objList[i];
            MLog.d(TAG,"lineNum = " + lineNum);
            MLog.d(TAG,"UploadStatus data at pos = " + i + "callback = " + us.mCallback + " index = " + us.mIndex);
        }
        MLog.d(TAG,"end-------------------------------------------------------------------------------------------------");
    }

    public boolean ismCancelTranscoderNeedDelDate() {
        return mCancelTranscoderNeedDelDate;
    }

    /**
     * Controls whether transcode failures are labelled with the cancel message; set it before
     * cancelling so the failure report carries the intended text.
     */
    public void setmCancelTranscoderNeedDelDate(boolean mCancelTranscoderNeedDelDate) {
        this.mCancelTranscoderNeedDelDate = mCancelTranscoderNeedDelDate;
    }

    /**
     * Does the same conversion as convertImg on a separate thread until the image queue is empty.
     * It locks only this thread object, and it records the computed target size instead of the
     * decoded bitmap's size.
     */
    public class ImageConvertThread extends Thread{

        @Override
        public void run() {
            while(true){
                synchronized (this) {
                    if (mUploadImageStatusList.size() > 0) {
                        FileUpload file = mUploadImageStatusList.get(0).getmFileObj();
                        String out_file_path = file.getUrl();
                        SelFileInfo sel_file_info = file.getFileInfo();
                        boolean bNeedDelete = false;
                        if (sel_file_info != null) {
                            boolean isOriginal = sel_file_info.getIsOriginal();
                            if (!isOriginal) {
                                int realWidth, realHeight;
                                float scaleH, scale;
                                boolean toScale;

                                // Get image size
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                NBSBitmapFactoryInstrumentation.decodeFile(file.getUrl(), options);
                                realWidth = options.outWidth;
                                realHeight = options.outHeight;
                                scaleH = 1;
                                scale = 1;
                                toScale = false;

                                //rotation angle
                                Matrix m = new Matrix();
                                try {

                                    ExifInterface exif = new ExifInterface(file.getUrl());
                                    int ori = exif.getAttributeInt(
                                            ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);
                                    if (ori == 6) {
                                        m.postRotate(90);
                                    } else if (ori == 3) {
                                        m.postRotate(180);
                                    } else if (ori == 8) {
                                        m.postRotate(270);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // scale the image into the appropriate size
                                if (realHeight > REQUIRED_HIGHT) {
                                    scaleH = (float) REQUIRED_HIGHT
                                            / (float) realHeight;
                                    toScale = true;
                                }
                                if (realWidth > REQUIRED_WIDTH) {
                                    scale = (float) REQUIRED_WIDTH
                                            / (float) realWidth;
                                    toScale = true;
                                }

                                // scale the image
                                if (toScale) {
                                    if (scale > scaleH) {
                                        scale = scaleH;
                                    }

                                    final int dstWidth = (int) (realWidth * scale);
                                    final int dstHeight = (int) (realHeight * scale);

                                    int scaleOut = 1;

                                    while (options.outWidth / scaleOut >= REQUIRED_WIDTH
                                            || options.outHeight / scaleOut >= REQUIRED_HIGHT) {
                                        scaleOut *= 2;
                                    }

                                    BitmapFactory.Options optionsSmall = new BitmapFactory.Options();
                                    optionsSmall.inSampleSize = scaleOut;
                                    Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(file.getUrl(), optionsSmall);
                                    //rotate the image
                                    Bitmap orientBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

                                    String image_cache_dir = Environment.getExternalStorageDirectory().toString() +  "/alvotro/imagecache";
                                    File cache_dir = new File(image_cache_dir);
                                    cache_dir.mkdirs();
                                    String uuid = getMyUUID();
                                    out_file_path = image_cache_dir + "/" + uuid
                                            + ".jpg";

                                    Config.saveMyBitmap(out_file_path, orientBm);
                                    bm.recycle();

                                    // For 4000x3000 this records 1280x960, although the saved
                                    // file, subsampled by 4, is 1000x750.
                                    sel_file_info.setWidth(dstWidth);
                                    sel_file_info.setHeight(dstHeight);
                                    File img_file = new File(out_file_path);
                                    long file_size = img_file.length();
                                    sel_file_info.setFileSize(file_size);
                                    bNeedDelete = true;
                                }
                            }
                        }

                        file.setUrl(out_file_path);
                        addToUploadList(file, out_file_path, bNeedDelete, mUploadImageStatusList.get(0).mCallback, 0);
                        mUploadImageStatusList.remove(0);

                    }else
                        break;
                }
            }
        }
    }
}
