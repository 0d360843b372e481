/*
 * Runs a pick-or-shoot, crop, then upload flow for one image. launchCamera or launchPicChoose
 * stores the callback name and the JSON options string, parses the options into TakePhotoData to
 * set the crop aspect, and starts an activity. The host activity must forward its results to one
 * of the onActivityResult overloads. That method chains the steps: a camera photo or a picked
 * image copied into the temp file goes to the crop screen, and a successful crop is handed to an
 * uploader with the stored callback and upload server. All steps read and write the single fixed
 * file behind imageUri, and a cancelled crop relaunches the source it came from.
 */
package com.alvotro.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.alvotro.vcloud.ui.data.TakePhotoData;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.vcloud.utils.UiUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhontUtils {

    /**
     * Request codes 20000 to 20003 identify which step a result belongs to; the host must pass
     * them through unchanged.
     */
    public final static int TAKE_PHOTO = 20000;
    public final static int CHOOSE_PHOTO = 20001;
    public final static int CAMERA_CROP_PHOTO = 20002;//crop 是指剪辑照片
    public final static int CHOOSE_CROP_PHOTO = 20003;

    /**
     * Cache directory on external storage; the constructor creates it.
     */
    public final static String IMAGE_FILE_DIR = Environment.getExternalStorageDirectory().getPath()+"/alvotro/imagecache";
    public final static String IMAGE_FILE_LOCATION = "file:///"+IMAGE_FILE_DIR+"/temp_alvotro.jpg";
    /**
     * One shared location: the camera writes here, picked images are copied here, and the crop and
     * upload steps read this same path.
     */
    public final static Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

    /**
     * Crop aspect defaults to 1:1 and is replaced by the width and height from TakePhotoData.
     */
    private int mAspectX = 1;
    private int mAspectY = 1;
    /**
     * Saved at launch so result handling and relaunches after a cancel can reuse the same callback
     * and options.
     */
    private String mUploadPhotoCallback;
    private String mTpdStr;
    private TakePhotoData mTpd;
    private Gson mGson = new Gson();
    private Activity mAct;
    /** 页面回调的序号(vcloud页面用) */
    private int mIndex;
    /**
     * mkdirs result is ignored; if the directory already exists this is a no-op.
     */
    public TakePhontUtils(Activity act ) {
        mAct = act ;
        File file_img_dir = new File(IMAGE_FILE_DIR );
        file_img_dir.mkdirs();
    }

    public void setAspect(int x,int y ){
        mAspectX = x;
        mAspectY = y;

    }
    /**
     * If the options parse to null, the aspect from any earlier call stays in effect. The picker
     * accepts any image type and reports back under CHOOSE_PHOTO.
     */
    public void launchPicChoose(String uploadPhotoCallback , String tpdStr ){
        mUploadPhotoCallback = uploadPhotoCallback;
        mTpdStr = tpdStr;
        // As in launchCamera, the aspect is only set when the parsed value is not null.
        mTpd = NBSGsonInstrumentation.fromJson(mGson, tpdStr, TakePhotoData.class);
        if (mTpd != null ){
            setAspect(mTpd.width,mTpd.height);
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        mAct.startActivityForResult(photoPickerIntent, CHOOSE_PHOTO );

    }
    /**
     * Nothing is stored unless UiUtils.cameraCheck passes. EXTRA_OUTPUT makes the camera write the
     * full image to imageUri. If no app resolves the intent, the call silently does nothing.
     */
    public void launchCamera(String uploadPhotoCallback , String tpdStr ){
        if (UiUtils.cameraCheck(mAct)){
            mTpdStr = tpdStr;
            mTpd = NBSGsonInstrumentation.fromJson(mGson, tpdStr, TakePhotoData.class);
            if (mTpd != null ){
                setAspect(mTpd.width,mTpd.height);
            }
            mUploadPhotoCallback = uploadPhotoCallback;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (intent.resolveActivity(mAct.getPackageManager()) != null) {
                mAct.startActivityForResult(intent, TAKE_PHOTO);
            }
        }
    }
    /**
     * requestCode decides which result branch handles the crop outcome. aspectX/aspectY come from
     * setAspect, and the output is fixed at 720 by 720.
     */
    public void cropImageEx(int requestCode,String destination ){
        Intent intent = new Intent( mAct, CropImage.class);
        intent.putExtra("image-path", destination );
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", mAspectX);
        intent.putExtra("aspectY", mAspectY);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        mAct.startActivityForResult(intent, requestCode );
    }
    /**
     * The indexed overloads record mIndex for the fragment upload path. mIndex keeps its value
     * through later non-indexed calls, including relaunches after a cancel.
     */
    public void launchPicChoose(String uploadPhotoCallback, int index, String tpdStr) {
        mIndex = index;
        launchPicChoose(uploadPhotoCallback, tpdStr);
    }
    public void launchCamera(String uploadPhotoCallback, int index, String tpdStr) {
        mIndex = index;
        launchCamera(uploadPhotoCallback, tpdStr);
    }
    /**
     * vcloud页面的结果处理：裁剪完成后用vcloud的Uploader上传，其余步骤同上
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 com.alvotro.vcloud.utils.Uploader uploader, CloudWebViewFragment frag) {
        // Only a successful crop is handled here, with the fragment-aware uploader and mIndex.
        // Every other code or result goes to the general handler with a null Uploader. Those
        // remaining cases only crop, copy or relaunch, so the null uploader is never used. With no
        // parsed options, nothing is uploaded.
        if ((requestCode == CAMERA_CROP_PHOTO || requestCode == CHOOSE_CROP_PHOTO) && resultCode == Activity.RESULT_OK) {
            if (mTpd != null) {
                uploader.initUploaderNative(imageUri.getPath(), mUploadPhotoCallback, mIndex, frag, "image", mTpd.uploadServer);
            }
        } else {
            onActivityResult(requestCode, resultCode, data, (Uploader) null);
        }
    }
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output )
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The checks are independent ifs, but the codes are distinct, so at most one branch runs. A
     * cancelled camera ends the flow with no further action.
     */
    public void onActivityResult(int requestCode, int resultCode , Intent data , Uploader uploader){
        if( requestCode == TAKE_PHOTO ){
            if( resultCode == Activity.RESULT_OK ){
                String file = imageUri.getPath();
                cropImageEx(CAMERA_CROP_PHOTO , file );
            }
        }
        if( requestCode == CAMERA_CROP_PHOTO ){
            if( resultCode == Activity.RESULT_OK ){
                String file = imageUri.getPath();
                if( mTpd != null ){
                    uploader.initUploaderNative(file, mUploadPhotoCallback, "image", mTpd.uploadServer , null );
                }
            }
            // A cancelled crop reopens the camera, so the user returns to shooting until a crop
            // completes.
            if( resultCode == Activity.RESULT_CANCELED ){
                launchCamera(mUploadPhotoCallback , mTpdStr );
            }
        }
        if( requestCode == CHOOSE_CROP_PHOTO ){
            if( resultCode == Activity.RESULT_OK ){
                String file = imageUri.getPath();
                if( mTpd != null ){
                    uploader.initUploaderNative(file, mUploadPhotoCallback, "image", mTpd.uploadServer , null );
                }
            }
            if( resultCode == Activity.RESULT_CANCELED ){
                launchPicChoose(mUploadPhotoCallback , mTpdStr );
            }
        }

        // The picker returns a content Uri. Its bytes are copied into the temp file so cropImageEx
        // can be given a file path. Any failure, such as missing data, logs the error, shows a
        // toast and reopens the picker. The streams are closed only when the copy succeeds.
        if( requestCode == CHOOSE_PHOTO ){
            if( resultCode == Activity.RESULT_OK ){
                try {
                    String file = imageUri.getPath();
                    InputStream inputStream = mAct.getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream( file );
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    cropImageEx(CHOOSE_CROP_PHOTO , file );
                } catch (Exception exception) {
                    Log.e("CHOOSE_PHOTO exception", "Error while creating temp file", exception);
                    Toast.makeText( mAct , "无效的图片",Toast.LENGTH_LONG).show();
                    launchPicChoose(mUploadPhotoCallback , mTpdStr );
                }
            }
            // Result code 12999 is treated like a failed copy: show the toast and reopen the
            // picker.
            if( resultCode == 12999 ){
                Toast.makeText( mAct , "无效的图片",Toast.LENGTH_LONG).show();
                launchPicChoose(mUploadPhotoCallback , mTpdStr );
            }
        }
    }
}
