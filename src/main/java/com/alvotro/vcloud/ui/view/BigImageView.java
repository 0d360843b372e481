/*
 * Shows one image full screen over a web page, with its title, text, tags and like count, and
 * controls to go back, load the original, save and like. CreateBigImageView inflates and binds the
 * views, so it must run before ShowImage. ShowImage fills the texts, loads a thumbnail and the
 * normal image, and schedules a toggle between the back bar and the save bar. Saving runs on a
 * SaveThread that copies the image into DCIM and reports back through mHandle, sharing the
 * volatile flags with the UI thread.
 */
package com.alvotro.vcloud.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvotro.av.utils.Config;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.data.BigImgData;
import com.alvotro.vcloud.utils.UriUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutionException;

/**
 * mContext is cast to WebContentActivity on back, on the BACK_PRESSED call, and so on, so the
 * context passed to CreateBigImageView must be that activity.
 */
public class BigImageView implements View.OnClickListener, JsApiHandler {

    @Bind(R.id.big_image)
    ImageViewTouch mBigImageViewTouch;
    @Bind(R.id.small_image)
    ImageViewTouch mSmallImageViewTouch;
    @Bind(R.id.pb_img_loading)
    ProgressBar mLoading;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.rl_back)
    RelativeLayout rlBack;
    @Bind(R.id.rl_save)
    RelativeLayout rlSave;
    @Bind(R.id.tv_original)
    TextView tvOriginal;
    @Bind(R.id.tv_save)
    TextView tvSave;
    @Bind(R.id.iv_save_finished)
    ImageView ivSaveFinished;
    @Bind(R.id.tv_tile)
    TextView tvTitle;
    @Bind(R.id.tv_introduction)
    TextView tvIntroduction;
    @Bind(R.id.tv_thumbup)
    TextView tvThumbNumber;
    @Bind(R.id.iv_thumbup)
    ImageView ivThumbup;
    @Bind(R.id.tv_tags)
    TextView tvTags;
    @Bind(R.id.ll_thumbup)
    LinearLayout llThumbup;

    /**
     * Message codes for mHandle: 1 toggles the bars, 2 hides the saved mark, and 3 shows the mark
     * and schedules its hiding.
     */
    private final int HANDLE_MSG_AUTO_SWITCH = 1;
    private final int HANDLE_MSG_HIDE_SAVE_IMG = 2;
    private final int HANDLE_MSG_SHOW_SVAE_FINISHED = 3;

    /**
     * These are volatile because SaveThread reads mbIsOriginal and writes mbSaved and mbSaving
     * while the UI thread also uses them. mbSaving blocks a second save while one runs. mbSaved
     * turns a later save tap into only showing the saved mark. mbIsOriginal picks which URL is
     * saved.
     */
    private volatile boolean mbSaving = false;
    private volatile boolean mbSaved = false;
    private volatile boolean mbIsOriginal = false;

    private WebView mWebView;

    private View mViewRoot;
    private Context mContext;
    private BigImgData mBigImgData;

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates this object. That lets SaveThread hand its UI update back to that
     * thread.
     */
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_AUTO_SWITCH:
                    switchLayout();
                    break;
                case HANDLE_MSG_HIDE_SAVE_IMG:
                    ivSaveFinished.setVisibility(View.GONE);
                    break;
                case HANDLE_MSG_SHOW_SVAE_FINISHED:
                    showSavedMsg();
                    break;
            }
        }
    };

    private ImageViewTouch.OnImageViewTouchSingleTapListener mOnImageViewTouchSingleTapListener = new ImageViewTouch.OnImageViewTouchSingleTapListener() {
        @Override
        public void onSingleTapConfirmed() {
            switchLayout();
        }
    };

    /**
     * Glide target for the big image, bounded to 2048 by 2048. The normal and the original load
     * both go into this one target, so the later load replaces the bitmap shown.
     */
    private SimpleTarget mSimpleTarget = new SimpleTarget<Bitmap>(2048, 2048) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
            mBigImageViewTouch.setImageBitmap(bitmap);
            mLoading.setVisibility(View.GONE);
            enableSave(true);
            // Once the original arrives, mbSaved is reset so the next save tap downloads the
            // original instead of only showing the mark left by an earlier normal-size save.
            if(mbIsOriginal) {
                if(mbSaved) {
                    mbSaved = false;
                }
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            mBigImageViewTouch.setImageDrawable(errorDrawable);
            mLoading.setVisibility(View.GONE);
            enableSave(true);
        }
    };

    /**
     * Inflates the layout with no parent, binds the fields, sets the listeners and returns the
     * root for the caller to attach. The bound fields are null until this runs.
     */
    public View CreateBigImageView(Context context, WebView wv) {
        mContext = context;
        mWebView = wv;
        // 创建view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewRoot = inflater.inflate(R.layout.view_big_image, null);

        // 绑定注解
        ButterKnife.bind(this, mViewRoot);
        ivBack.setOnClickListener(this);
        tvOriginal.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        llThumbup.setOnClickListener(this);
        mBigImageViewTouch.setSingleTapListener(mOnImageViewTouchSingleTapListener);
        return mViewRoot;
    }

    public void ShowImage(BigImgData big_img_data) {
        mBigImgData = big_img_data;
        // Save stays disabled until mSimpleTarget gets the big bitmap or its load fails.
        enableSave(false);

        Config.Log(this, "image url thumb = " + mBigImgData.getThumbnail_url());
        Config.Log(this, "image url normal = " + mBigImgData.getNormal_url());
        Config.Log(this, "image url Original = " + mBigImgData.getOriginal_url());
        ivSaveFinished.setVisibility(View.GONE);
        tvTitle.setText(mBigImgData.getTitle());
        // A count of zero or less shows a fixed label instead of a number; showImageUpdateInfo
        // repeats the same rule.
        if(mBigImgData.getThumb_up_count() > 0) {
            tvThumbNumber.setText(" " + String.valueOf(mBigImgData.getThumb_up_count()) + "  ");
        }else {
            tvThumbNumber.setText(" 赞  ");
        }

        // The original button shows only when the data is marked original, has an original URL,
        // and that URL differs from the normal one. Otherwise the button is hidden and its click
        // never fires.
        if(mBigImgData.getIs_original() && null != mBigImgData.getOriginal_url() && mBigImgData.getOriginal_url().compareTo(mBigImgData.getNormal_url())!=0) {
            //显示原图图标
            // 获取到文件大小单位是字节
            long fileS = mBigImgData.getFile_size();
            // The byte size becomes a label. Under 1024 it shows bytes. Below 1048576 it shows
            // whole kilobytes by integer division, so 1536 gives 1K. Larger sizes show megabytes
            // rounded to one decimal, so 1572864 gives 1.5M, since round(15.0)/10 is 1.5.
            if(fileS < 1024){
                tvOriginal.setText("  原图" +  mBigImgData.getFile_size()+    "B  ");
            }else if(fileS >=1024 &&fileS<1048576){
                fileS=(long)fileS/1024;
                tvOriginal.setText("  原图" + fileS+    "K  ");
            }else if(fileS >=1048576){
                double fileGBSize = (double)fileS/1048576;
                //四舍五入保留小数小数点后面为一位
                fileGBSize = (double) Math.round(fileGBSize * 10) / 10;

                tvOriginal.setText("  原图" +fileGBSize+ "M  ");
            }
        }else {
            tvOriginal.setVisibility(View.GONE);
        }
        tvIntroduction.setText(mBigImgData.getShort_content());
        String [] tags = mBigImgData.getTags();
        String strTags = "";
        // Tags are joined with no separator, and one newline follows them; a null array leaves the
        // text empty.
        if(null != tags) {
            for (int i = 0; i < tags.length; i++) {
                strTags += tags[i];
            }
            strTags += "\n";
        }
        tvTags.setText(strTags);

        if(mBigImgData.getIs_thumb_up()) {
            ivThumbup.setImageResource(R.drawable.video_info_yes_hitted);
        } else {
            ivThumbup.setImageResource(R.drawable.video_info_yes);
        }

        rlBack.setVisibility(View.VISIBLE);
        rlSave.setVisibility(View.GONE);
        // 显示加载图标
        mLoading.setVisibility(View.VISIBLE);

        mSmallImageViewTouch.setVisibility(View.VISIBLE);
        // 显示图片
        mSmallImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        mBigImageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // The thumbnail goes straight into the small view while the normal image loads into
        // mSimpleTarget. The normal image keeps its source in Glide's disk cache, and SaveThread
        // later requests that same URL with downloadOnly.
        Glide.with(mContext).load(mBigImgData.getThumbnail_url()).into(mSmallImageViewTouch);
        Glide.with(mContext).load(mBigImgData.getNormal_url()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.ic_picture_loadfailed).into(mSimpleTarget);
        // 两秒后切换布局
        Message msg = mHandle.obtainMessage(HANDLE_MSG_AUTO_SWITCH);
        mHandle.sendMessageDelayed(msg, 2 * 1000);
    }

    /**
     * Copies only the like count and like state into the held data and redraws those two views;
     * ShowImage must have set mBigImgData first.
     */
    public void showImageUpdateInfo(BigImgData big_img_data) {
        mBigImgData.setThumb_up_count(big_img_data.getThumb_up_count());
        mBigImgData.setIs_thumb_up(big_img_data.getIs_thumb_up());
        if(mBigImgData.getThumb_up_count() > 0) {
            tvThumbNumber.setText(" " + String.valueOf(mBigImgData.getThumb_up_count()) + "  ");
        }else {
            tvThumbNumber.setText(" 赞  ");
        }

        if(mBigImgData.getIs_thumb_up()) {
            ivThumbup.setImageResource(R.drawable.video_info_yes_hitted);
        } else {
            ivThumbup.setImageResource(R.drawable.video_info_yes);
        }
    }

    public void CloseImage() {
        UriUtils.imageCancelFullscreen(mContext);
    }

    public View getRootView() {
        return mViewRoot;
    }

    public void Destroy() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                WebContentActivity act = (WebContentActivity) this.mContext;
                act.onBackPressed();
                break;
            case R.id.tv_save:
                // 保存图片
                if(!mbSaving) {
                    if (mbSaved) {
                        showSavedMsg();
                    } else {
                        mbSaving = true;
                        SaveThread saveThread = new SaveThread();
                        saveThread.start();
                    }
                }
                break;
            case R.id.tv_original:
                // 显示原图
                enableSave(false);
                mLoading.setVisibility(View.VISIBLE);
                // mbIsOriginal is set before the load so that any save from now on downloads the
                // original URL. The button is hidden so the original is requested once.
                mbIsOriginal = true;
                Glide.with(mContext).load(mBigImgData.getOriginal_url()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.ic_picture_loadfailed).into(mSimpleTarget);
                tvOriginal.setVisibility(View.GONE);
                break;
            case R.id.ll_thumbup:
                sendUpdateThumbUp();
                break;
        }
    }

    private void switchLayout() {
        // Removing the pending auto switch keeps a manual toggle from being undone by the timer a
        // moment later.
        mHandle.removeMessages(HANDLE_MSG_AUTO_SWITCH);
        if (rlBack.getVisibility() == View.VISIBLE) {
            rlBack.setVisibility(View.GONE);
            rlSave.setVisibility(View.VISIBLE);
        } else {
            rlBack.setVisibility(View.VISIBLE);
            rlSave.setVisibility(View.GONE);
        }
    }

    @Override
    public void callJSApi(JsApiManagement.ApiName name, Object... datas) {
        WebContentActivity wAct = (WebContentActivity) mContext;
        // Only BACK_PRESSED is handled, by asking the activity to close the image; any other name
        // is ignored.
        switch (name) {
            case BACK_PRESSED:
                wAct.closeImage();
                break;
        }
    }

    private void enableSave(boolean enable) {
        if(enable) {
            tvSave.setEnabled(true);
            tvSave.setTextColor(Color.rgb(255,255,255));
        }else {
            tvSave.setEnabled(false);
            tvSave.setTextColor(Color.rgb(128,128,128));
        }
    }

    private void showSavedMsg() {
        ivSaveFinished.setVisibility(View.VISIBLE);
        Message msg = mHandle.obtainMessage(HANDLE_MSG_HIDE_SAVE_IMG);
        mHandle.sendMessageDelayed(msg, 1500);
    }

    /**
     * The script is built and loaded on the WebView's thread through post, and only when a WebView
     * was given. The resource id is JSON-quoted so it stays one string literal in the call. The
     * current like state is passed as "true" or "false", and the local state is not changed here.
     */
    private void sendUpdateThumbUp() {
        final WebView _webview = this.mWebView;
        if (_webview != null) {
            _webview.post(new Runnable() {
                @Override
                public void run() {
                    // 资源id转义后再拼入脚本
                    final String _url = "javascript:showImageUpdateThumbUp(" + JSONObject.quote(String.valueOf(mBigImgData.getResource_id())) + ",\"" + mBigImgData.getIs_thumb_up() + "\")";
                    _webview.loadUrl(_url);
                }
            });
        }
    }

    /**
     * Returns the text after the last slash, so img/p.jpg gives p.jpg. With no slash, lastIndexOf
     * is -1 and the whole string is returned.
     */
    private String getFileNameFromUrl(String url) {
        int slashIndex = url.lastIndexOf('/');
        return url.substring(slashIndex + 1);
    }

    /**
     * Creates missing parent folders and the target file, then copies the source with one channel
     * transfer. FileOutputStream truncates an existing target first. The finally block closes
     * whichever channels were opened, even when the copy throws.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists())
            destFile.createNewFile();

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    public class SaveThread extends Thread    {
        @Override
        public void run() {
            String downUrl = "";
            if(mbIsOriginal) {
                downUrl = mBigImgData.getOriginal_url();
            } else {
                downUrl = mBigImgData.getNormal_url();
            }

            // downloadOnly fetches the file into Glide's cache, and get() blocks this background
            // thread until the file is ready or fails. Failures end in the catch blocks and leave
            // saved false.
            FutureTarget<File> target = Glide.with(mContext).load(downUrl).downloadOnly(2048, 2048);
            boolean saved = false;
            try {
                File cacheFile = target.get();
                try {
                    // The copy goes into the public DCIM folder under the URL's last path part.
                    // The scan that follows registers that same path with the media store.
                    copyFile(cacheFile, new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + getFileNameFromUrl(downUrl)));
                    //保存到媒体库
                    MediaScannerConnection.scanFile(mContext, new String[] { (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()  + "/" + getFileNameFromUrl(downUrl))},
                            null,
                            null);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // The saved mark and mbSaved are set only when the download and copy succeeded.
            if (saved) {
                Message msg = mHandle.obtainMessage(HANDLE_MSG_SHOW_SVAE_FINISHED);
                mHandle.sendMessage(msg);
                mbSaved = true;
            }
            // mbSaving is cleared after success and failure alike, so the save button works again
            // either way.
            mbSaving = false;
        }
    }
}
