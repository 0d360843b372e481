/*
 * Builds and drives a full-screen image page, either for one image or for one page of an image
 * package, where package position 0 is a text cover page instead of an image. CreateBigImageView
 * must run first because it stores the activity and finds every view. ShowImage then binds a
 * BigImgData, loads the image through xutils and asks the node bridge for counts and
 * original-image state. Taps on save, original, thumb-up and comments go through onClick. Network
 * replies and SaveThread hand their UI work to mHandle, and the volatile save flags are shared
 * between the UI and the save thread.
 */
package com.alvotro.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ResourceInfo;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.CommentListActivity;
import com.alvotro.ui.bean.BigImgData;
import com.alvotro.ui.widgets.DoubleScaleImageView;
import com.alvotro.util.BitmapUtil;
import com.alvotro.util.LogUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.vcloud.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BigImageView implements View.OnClickListener
{
    /**
     * View references filled by init from the inflated layout; they stay null until
     * CreateBigImageView has run.
     */
    DoubleScaleImageView mBigImageViewTouch;
    ProgressBar mLoading;
    ImageView ivBack;
    RelativeLayout rlBack;
    RelativeLayout rlSave;
    TextView tvOriginal;
    TextView tvSave;
    ImageView ivSaveFinished;
    TextView tvTitle;
    TextView tvThumbNumber;
    ImageView ivThumbup;
    RelativeLayout llThumbup;
    TextView commentCount;
    RelativeLayout commentLayout;
    RelativeLayout mainLayout;
    LinearLayout mainFirstLayout;
    TextView firstTitle;
    TextView firstCount;
    TextView firstIntroduction;
    TextView firstDate;
    ImageView firstPeople;

    private Activity activity;
    /**
     * Options shared by both image binds in this class: the plain load and the original-image
     * load.
     */
    private ImageOptions iamgeOption;
    /**
     * Message codes handled by mHandle: one hides the saved check mark, the other shows it.
     */
    private final int HANDLE_MSG_HIDE_SAVE_IMG = 2;
    private final int HANDLE_MSG_SHOW_SVAE_FINISHED = 3;
    private View mViewRoot;
    /**
     * Set before a SaveThread starts and cleared when it ends, so a second tap on save is ignored
     * while a download is still running.
     */
    private volatile boolean mbSaving = false;
    /**
     * Once true, later taps on save only show the check mark again and write nothing.
     */
    private volatile boolean mbSaved = false;
    /**
     * Switched on by the original button; SaveThread then downloads the original URL instead of
     * the normal one.
     */
    private volatile boolean mbIsOriginal = false;
    /**
     * Holds the opposite of the current thumb state, as set in setThumbNumber: true means the next
     * tap sends an add, false means it sends a delete.
     */
    boolean mIsThumb = false;
    BigImgData mBigImgData;
    // 记录被点击的点击数
    Handler mHandler = new Handler();
    /**
     * Time in milliseconds of the last tap on the cover layout; setOnDoubleListener uses it to
     * tell a double tap from a single one.
     */
    long clickTime=0;
    /**
     * Read by the delayed runnable that may close the activity; a second tap within 400 ms sets it
     * false.
     */
    boolean isCanFinish=true;
    /**
     * Called after every successful thumb-up reply without a null check, so it must be set before
     * the thumb button can be used.
     */
    public ResourceChange  mResourceChange;
    public interface ResourceChange
    {
        void  onChange();
    }

    public void setResourceChange(ResourceChange resourceChange)
    {
        mResourceChange = resourceChange;
    }
    public BigImageView()
    {

    }


    /**
     * Must be called before any other method, since it stores the activity and fills all view
     * fields. The layout is inflated with no parent, and the caller adds the returned root to its
     * own container. The five listed views all route their clicks to onClick.
     */
    public View CreateBigImageView(Activity act)
    {
        activity = act;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewRoot = inflater.inflate(R.layout.view_big_image, null);
        init(mViewRoot);

        ivBack.setOnClickListener(this);
        tvOriginal.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        llThumbup.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        return mViewRoot;
    }

    private void init(View v)
    {
        mBigImageViewTouch = v.findViewById(R.id.big_image);
        mLoading = v.findViewById(R.id.pb_img_loading);
        ivBack = v.findViewById(R.id.iv_back);
        rlBack = v.findViewById(R.id.rl_back);

        rlSave = v.findViewById(R.id.rl_save);
        tvOriginal = v.findViewById(R.id.tv_original);
        tvSave = v.findViewById(R.id.tv_save);
        ivSaveFinished = v.findViewById(R.id.iv_save_finished);
        tvTitle = v.findViewById(R.id.tv_tile);
        tvThumbNumber = v.findViewById(R.id.tv_thumbup);
        ivThumbup = v.findViewById(R.id.iv_thumbup);
        llThumbup = v.findViewById(R.id.ll_thumbup);
        commentCount = v.findViewById(R.id.bigimage_comment_count);
        commentLayout = v.findViewById(R.id.bigimage_comment_layout);
        mainLayout = v.findViewById(R.id.bigimage_layout);
        mainFirstLayout = v.findViewById(R.id.bigimage_first_layout);
        firstTitle = v.findViewById(R.id.bigimage_first_title);
        firstCount = v.findViewById(R.id.bigimage_first_count);
        firstIntroduction = v.findViewById(R.id.bigimage_first_introduction);
        firstDate = v.findViewById(R.id.bigimage_first_date);
        firstPeople = v.findViewById(R.id.bigimage_first_people);

        // MATRIX scale type leaves positioning to the zoomable view. The same drawable is used for
        // both the loading state and the failure state.
        iamgeOption = new ImageOptions.Builder()
            .setImageScaleType(ImageView.ScaleType.MATRIX)
            .setForceLoadingDrawable(true)
            .setLoadingDrawableId(R.drawable.ic_picture_loadfailed)
            .setFailureDrawableId(R.drawable.ic_picture_loadfailed)
            .build();

        // A single tap on the image closes the activity, and a long press reveals the action bars.
        mBigImageViewTouch.setClick(()->
        {
            activity.finish();
        });
        mBigImageViewTouch.setOnLongClick(()->{
            showLongClickView();
        });
    }

    /**
     * Reveals the back and save bars, and only then the optional controls. The thumb-up button
     * appears only when resource_id is above 0, and the comment entry only for image packages. It
     * reads mBigImgData, so ShowImage must have run first.
     */
    private void showLongClickView()
    {
        rlBack.setVisibility(View.VISIBLE);
        rlSave.setVisibility(View.VISIBLE);
        tvSave.setVisibility(View.VISIBLE);
        if (mBigImgData.getResource_id() > 0)
        {
            llThumbup.setVisibility(View.VISIBLE);
        }
        if (mBigImgData.getIsImagePackage())
        {

            commentLayout.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Chooses between two layouts. Package position 0 hides the image and fills the cover layout.
     * Any other case shows the image and loads the normal URL. Both cases then request resource
     * info, and packages also make a second request for their own original-image state.
     */
    public  void ShowImage(BigImgData big_img_data)
    {

        {
            mBigImgData = big_img_data;
            // Saving stays off until there is something to save: at once for the cover page, or
            // only after the image load succeeds.
            enableSave(false);
            if(mBigImgData.getIsImagePackage() && mBigImgData.getImagePackagePosition()==0)
            {
                mBigImageViewTouch.setVisibility(View.GONE);
                tvOriginal.setVisibility(View.GONE);
                mainFirstLayout.setVisibility(View.VISIBLE);
                setFirstImageData();
                // The cover layout itself is what gets saved, so it can be saved right away
                // without waiting for a download.
                enableSave(true);
                setOnDoubleListener();
            }
            else
            {
                mBigImageViewTouch.setVisibility(View.VISIBLE);
                mainFirstLayout.setVisibility(View.GONE);
                tvTitle.setText(mBigImgData.getTitle());
                // The original button gets a label only when the resource is marked original and
                // its original URL differs from the normal URL. The file size is passed through
                // reCalculateFileLength and appended after "原图".
                if (mBigImgData.getIs_original() && mBigImgData.getOriginal_url() != null
                    && mBigImgData.getOriginal_url().compareTo(mBigImgData.getNormal_url()) != 0)
                {
                    tvOriginal.setText("  原图" + StringUtils.reCalculateFileLength(mBigImgData.getFile_size()));
                }
                else
                {
                    tvOriginal.setVisibility(View.GONE);
                }

                // The spinner stays visible until one of the bind callbacks hides it.
                mLoading.setVisibility(View.VISIBLE);
                // The old image is let go before the next bind; without this, swapping single
                // images can run out of memory.
                releaseImageViewResouce();
                // 单图切换的时候需要先回收掉之前的图片资源，否则会导致OOM
                x.image().bind(mBigImageViewTouch, mBigImgData.getNormal_url(), iamgeOption,
                    new org.xutils.common.Callback.CommonCallback<Drawable>()
                    {

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex)
                        {

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback)
                        {
                            // On failure only the spinner is hidden, so saving stays disabled for
                            // this image.
                            mLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFinished()
                        {

                        }

                        @Override
                        public void onSuccess(Drawable drawable)
                        {
                            // Saving is enabled and setmOnce(false) is called before the new
                            // drawable is set on the zoomable view.
                            mLoading.setVisibility(View.GONE);
                            enableSave(true);
                            mBigImageViewTouch.setmOnce(false);
                            mBigImageViewTouch.setImageDrawable(drawable);

                        }
                    });
            }


        }

        //获取当前图片的详情信息
        getResourceInfo();
        //查询主报头是否为原图、保存大小
        if(mBigImgData.getIsImagePackage())
            getIsOriginal();
    }
    /**
     * Detects a double tap on the cover page. Each tap schedules a check 300 ms later, and the
     * check reads isCanFinish when it runs, not when it was posted. For example, taps at 0 and 200
     * ms: the second falls within 400 ms, so isCanFinish is false when both checks run at 300 and
     * 500 ms, and nothing closes. A lone tap finishes the activity at 300 ms.
     */
    private void setOnDoubleListener(){

        mainFirstLayout.setOnClickListener(view->{

            mHandler.postDelayed(()->{
                if(isCanFinish){
                    activity.finish();
                }
            },300);
            if((System.currentTimeMillis()-clickTime)<400){
                isCanFinish=false;
            }else {
                isCanFinish=true;
            }
            clickTime = System.currentTimeMillis();
        });
        // Returning true consumes the long press, so the click listener does not also fire.
        mainFirstLayout.setOnLongClickListener(view -> {
            showLongClickView();
            return true;
        });

    }
    /**
     * Fills the cover layout from mBigImgData. The count shown is the package count minus one, so
     * a package of 10 shows "9张". The avatar is an 80 dp square with a 40 dp radius, which the
     * builder's own comment notes makes it round.
     */
    final void setFirstImageData(){

        firstCount.setText(mBigImgData.getImagePackageCount()-1+"张");
        firstTitle.setText(mBigImgData.getTitle());
        firstIntroduction.setText(mBigImgData.getShort_content());
        x.image().bind(firstPeople,mBigImgData.getPeopleUrl(),new ImageOptions.Builder()
                .setCrop(true)  // 是否允许裁剪
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))  // 大小
                .setRadius(DensityUtil.dip2px(40))   //头像圆形  ，当值大于或等于图片宽高之一，即为圆形
                .setLoadingDrawableId(R.drawable.basic_photo)
                .setFailureDrawableId(R.drawable.basic_photo)
                .build());
        firstDate.setText(StringUtils.bigImageDateToString(mBigImgData.getSendTime()));
    }

    /**
     * Delegates to the zoomable view's own restoreView.
     */
    public void restoreView()
    {
        mBigImageViewTouch.restoreView();
    }

    public View getRootView()
    {
        return mViewRoot;
    }

    public BigImgData  getImageData()
    {
        return mBigImgData;
    }

    /**
     * Fetches thumb-up and comment counts again, for example after they change elsewhere.
     */
    public void refreshResourceView()
    {

        getResourceInfo();
    }

    public DoubleScaleImageView getImageView()
    {
        return mBigImageViewTouch;
    }

    /**
     * For a package the request uses the first resource id, so counts and thumb state belong to
     * the whole package; a single image uses its own id. Every reply is handled through mHandle. A
     * reply with an error or a code other than 200 changes nothing.
     */
    private void getResourceInfo()
    {
        final JSONObject jsonBody = new JSONObject();
        if(mBigImgData.getIsImagePackage())
            jsonBody.put("rid", mBigImgData.getFirstResource_id());
        else
            jsonBody.put("rid", mBigImgData.getResource_id());
        jsonBody.put("uid", NJSWrapper.getSingleton().getUid());
        NJSWrapper.getSingleton().emitToNode("get_resource_info", jsonBody, new NJSRequestCallback()
        {
            @Override
            public void call(Object err, Message data)
            {

                mHandle.post(()->{
                    if (err == null && data.getCode() == 200)
                    {
                        ResourceInfo resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(),
                            ResourceInfo.class);

                        mBigImgData.setThumb_up_count(resourceInfo.getThumbupCount());
                        mBigImgData.setCommentCount(resourceInfo.getCommentCount());
                        mBigImgData.setThumbup_add_time(resourceInfo.getThumbupAddTime());
                        mBigImgData.setAddtime(resourceInfo.getAddtime());
                        // A server value above 0 marks the resource as already thumbed up by this
                        // user.
                        mBigImgData.setIs_thumb_up(resourceInfo.getIs_thumbuped() > 0? true : false);
                        // For packages the original-image state comes from getIsOriginal, because
                        // this reply describes the first resource and not the page being shown.
                        if (!mBigImgData.getIsImagePackage())
                        {
                            mBigImgData.setIs_original(resourceInfo.getIsOriginalImage());
                            mBigImgData.setFile_size(resourceInfo.getFile_size());
                            if (mBigImgData.getIs_original() && mBigImgData.getOriginal_url() != null
                                && mBigImgData.getOriginal_url().compareTo(mBigImgData.getNormal_url()) != 0)
                            {
                                tvOriginal.setText("  原图" +
                                    StringUtils.reCalculateFileLength(mBigImgData.getFile_size()));
                                tvOriginal.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                tvOriginal.setVisibility(View.GONE);
                            }
                        }


                        // The creator uid is read on its own inside a try, so a reply without a
                        // usable creator keeps the old uid and the rest still runs.
                        try
                        {
                            mBigImgData.setUid(data.getBody().getJSONObject("creator").getLong("uid"));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                       // Cover data is filled from the reply only on the cover page and only when
                       // no avatar URL came with the data. An empty title falls back to the
                       // creator nickname followed by "上传的图集".
                       if(mBigImgData.getIsImagePackage() && mBigImgData.getImagePackagePosition()==0 && TextUtils.isEmpty(mBigImgData.getPeopleUrl()))
                        {
                            try
                            {
                                mBigImgData.setPeopleUrl(data.getBody().getJSONObject("creator").getString("avatar"));
                                mBigImgData.setSendTime(resourceInfo.getAddtime());
                                mBigImgData.setTitle(TextUtils.isEmpty(resourceInfo.getTitle()) ? data.getBody().getJSONObject("creator").getString("nickname")+"上传的图集" : resourceInfo.getTitle());
                                mBigImgData.setShort_content(resourceInfo.getShortContent());
                                setFirstImageData();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Redraws the counts and thumb icon from the values stored above.
                        setThumbNumber();

                    }
                });

            }
        });
    }
    /**
     * Sends the same action as getResourceInfo but with this page's own resource id, and updates
     * only the original-image flag, the file size and the original button.
     */
    private void getIsOriginal(){

        final JSONObject jsonBody = new JSONObject();
        jsonBody.put("rid",mBigImgData.getResource_id());
        jsonBody.put("uid",NJSWrapper.getSingleton().getUid());
        NJSWrapper.getSingleton().emitToNode("get_resource_info",jsonBody,new NJSRequestCallback(){

            @Override
            public void call(Object err, Message data) {
                mHandle.post(()->{
                    if (err == null && data.getCode() == 200)
                    {
                        ResourceInfo resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(),
                                ResourceInfo.class);
                        mBigImgData.setIs_original(resourceInfo.getIsOriginalImage());
                        mBigImgData.setFile_size(resourceInfo.getFile_size());
                        if (mBigImgData.getIs_original() && mBigImgData.getOriginal_url() != null
                                && mBigImgData.getOriginal_url().compareTo(mBigImgData.getNormal_url()) != 0)
                        {
                            tvOriginal.setText("  原图" +
                                    StringUtils.reCalculateFileLength(mBigImgData.getFile_size()));
                            tvOriginal.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }


    /**
     * Counts above 99 show as "99+", so 150 shows "99+" and 42 shows "42". A count of 0 or less
     * hides its label. The thumb icon follows is_thumb_up, and mIsThumb is set to the opposite so
     * the next tap toggles the state.
     */
    final void setThumbNumber()
    {
        {
            if (mBigImgData.getThumb_up_count() > 0)
            {
                tvThumbNumber.setVisibility(View.VISIBLE);
                tvThumbNumber.setText(
                    mBigImgData.getThumb_up_count() > 99 ?
                        "99+"
                        :
                        String.valueOf(mBigImgData.getThumb_up_count())
                );
            }
            else
            {
                tvThumbNumber.setVisibility(View.GONE);
            }

            if (mBigImgData.getCommentCount() > 0)
            {
                commentCount.setVisibility(View.VISIBLE);
                commentCount.setText(
                    mBigImgData.getCommentCount() > 99 ?
                        "99+"
                        :
                        String.valueOf(mBigImgData.getCommentCount())
                );
            }
            else
            {
                commentCount.setVisibility(View.GONE);
            }


            if (mBigImgData.getIs_thumb_up())
            {
                mIsThumb = false;
                ivThumbup.setImageResource(R.drawable.big_image_thumbup_choice);
            }
            else
            {
                mIsThumb = true;
                ivThumbup.setImageResource(R.drawable.big_image_thumbup);
            }
        }
    }

    /**
     * Sends an add or a delete depending on mIsThumb. The rid is chosen the same way as in
     * getResourceInfo. The uid sent is the creator uid stored from the resource-info reply, not
     * the NJSWrapper uid.
     */
    private void sendUpdateThumbUp()
    {
        final JSONObject jsonBody = new JSONObject();
        if(mBigImgData.getIsImagePackage())
            jsonBody.put("rid",mBigImgData.getFirstResource_id());
        else
            jsonBody.put("rid", mBigImgData.getResource_id());
        jsonBody.put("uid", mBigImgData.getUid());
        jsonBody.put("thumb_type", 0);
        jsonBody.put("resource_type", 1);
        jsonBody.put("add_time", mBigImgData.getAddtime());
        LogUtils.i("BigImage:sendUpdateThumbUp",mBigImgData.getResource_id()+": "+ jsonBody.toString());

        final String action =  mIsThumb ? "add_resource_thumb" : "delete_resource_thumb";
        // The button stays unclickable until a reply arrives, which stops repeated taps from
        // sending overlapping requests. It is made clickable again only inside the success branch.
        llThumbup.setClickable(false);
        NJSWrapper.getSingleton().emitToNode(action, jsonBody, new NJSRequestCallback()
        {
            @Override
            public void call(Object err, Message data)
            {
                mHandle.post(()->{
                    if (err == null && data.getCode() == 200)
                    {
                        LogUtils.i("BigImage:sendUpdateThumbUp",mBigImgData.getResource_id()+": "+ data.getBody().toString());
                        {
                            // The reply carries the new total, so the local count is replaced
                            // rather than incremented. The thumb time is stored only when adding.
                            long count = data.getBody().getLong("thumb_up_count");

                            mBigImgData.setThumb_up_count(count);
                            if (mIsThumb)
                            {
                                mBigImgData.setIs_thumb_up(true);
                                mBigImgData.setThumbup_add_time(data.getBody().getLong("add_time"));
                            }
                            else
                            {
                                mBigImgData.setIs_thumb_up(false);
                            }
                            setThumbNumber();

                            mResourceChange.onChange();

                        }
                        if(llThumbup != null)
                            llThumbup.setClickable(true);
                    }
                });

            }
        });


    }

    @Override
    public void onClick(View view)
    {
        // Records the click through the NetworkBench agent before it is handled.
        NBSEventTrace.onClickEvent(view);
        switch (view.getId())
        {
            case R.id.iv_back:
            {
                activity.finish();
            }
            break;
            case R.id.tv_save:
            {
                // A save already running ignores the tap. A finished save only shows the check
                // mark again.
                if (!mbSaving)
                {
                    if (mbSaved)
                    {
                        showSavedMsg();
                    }
                    else
                    {
                      if(mBigImgData.getIsImagePackage() && mBigImgData.getImagePackagePosition()==0)
                      {
                          // The cover page has no image file, so the laid-out view is drawn into a
                          // bitmap and saved. Width and height must be non-zero or createBitmap
                          // throws. This path writes on the UI thread, and the done mark is shown
                          // only when the write succeeded.
                          Bitmap b = Bitmap.createBitmap(mainFirstLayout.getWidth(), mainFirstLayout.getHeight(),Bitmap.Config.ARGB_8888);
                          Canvas c = new Canvas(b);
                          mainFirstLayout.draw(c);

                          // The file goes into the public DCIM folder, named with the current time
                          // in milliseconds plus ".jpg".
                          String   combineImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
                          String   combineImageFullName = System.currentTimeMillis()+".jpg";
                          try {
                              BitmapUtil.saveMyBitmap(combineImagePath,  combineImageFullName,b);
                              // Media scanning makes the new file visible to gallery apps.
                              MediaScannerConnection.scanFile( activity,  new String[]{  combineImagePath+  combineImageFullName}, null,null);
                              android.os.Message msg = mHandle.obtainMessage(HANDLE_MSG_SHOW_SVAE_FINISHED);
                              mHandle.sendMessage(msg);
                              mbSaved = true;
                          } catch (IOException e) {
                              e.printStackTrace();
                          }

                          // Cleared whether or not the write succeeded. This path never sets
                          // mbSaving, because it finishes before returning.
                          mbSaving = false;
                      }
                      else
                      {
                          // Set before the thread starts, so a quick second tap is already
                          // blocked.
                          mbSaving = true;
                          SaveThread saveThread = new SaveThread();
                          saveThread.start();
                      }
                    }
                }
            }
            break;
            case R.id.bigimage_comment_layout:
            {
                Intent intent = new Intent(activity, CommentListActivity.class);
                // Comments belong to the package, so the list is opened with the first resource id
                // and the creator uid, using request code 2.
                intent.putExtra("rid", mBigImgData.getFirstResource_id());
                intent.putExtra("creatorUid", mBigImgData.getUid());
                activity.startActivityForResult(intent,2);
            }
            break;
            case R.id.ll_thumbup:
            {
                sendUpdateThumbUp();
            }
            break;
            case R.id.tv_original:
            {
                // Saving is disabled while the original loads. mbIsOriginal is set at once, so any
                // later save downloads the original URL, and the button is hidden as soon as the
                // load starts.
                enableSave(false);
                mLoading.setVisibility(View.VISIBLE);
                mbIsOriginal = true;

                x.image().bind(mBigImageViewTouch, mBigImgData.getOriginal_url(), iamgeOption,
                    new org.xutils.common.Callback.CommonCallback<Drawable>()
                    {

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex)
                        {

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback)
                        {
                            // On failure only the spinner is hidden, and saving stays disabled.
                            mLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFinished()
                        {

                        }

                        @Override
                        public void onSuccess(Drawable drawable)
                        {
                            mLoading.setVisibility(View.GONE);
                            enableSave(true);
                            mBigImageViewTouch.setmOnce(false);
                            mBigImageViewTouch.setImageDrawable(drawable);
                        }
                    });
                tvOriginal.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Turns the save text on or off; a disabled view receives no clicks, so onClick cannot start a
     * save while it is off.
     */
    private void enableSave(boolean enable)
    {
        if (enable)
        {
            tvSave.setEnabled(true);
        }
        else
        {
            tvSave.setEnabled(false);
        }
    }

    /**
     * Shows the check mark and posts a hide message 1500 ms later through mHandle.
     */
    private void showSavedMsg()
    {
        ivSaveFinished.setVisibility(View.VISIBLE);
        android.os.Message msg = mHandle.obtainMessage(HANDLE_MSG_HIDE_SAVE_IMG);
        mHandle.sendMessageDelayed(msg, 1500);
    }

    /**
     * Runs off the UI thread because future.get blocks until Glide has downloaded the file into
     * its cache, limited to 2048 by 2048. The cached file is copied into DCIM under the last
     * segment of the URL and then scanned. The flag mbSaving is cleared at the end whether the
     * save worked or not.
     */
    public class SaveThread extends Thread
    {
        public void run()
        {
            String downUrl;
            if (mbIsOriginal)
            {
                downUrl = mBigImgData.getOriginal_url();
            }
            else
            {
                downUrl = mBigImgData.getNormal_url();
            }

            FutureTarget<File> future =
                Glide.with(activity)
                    .load(downUrl)
                    .downloadOnly(2048,2048);
            try
            {
                File cacheFile = future.get();
                copyFile(cacheFile, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + getFileNameFromUrl(downUrl)));
                MediaScannerConnection.scanFile(activity ,
                    new String[]{ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/"+getFileNameFromUrl(downUrl)}, null,null);
                // The done mark and mbSaved follow only a finished download and copy.
                android.os.Message msg = mHandle.obtainMessage(HANDLE_MSG_SHOW_SVAE_FINISHED);
                mHandle.sendMessage(msg);
                mbSaved = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mbSaving = false;
        }
    }

    /**
     * Returns the text after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
     * lastIndexOf gives -1 and the whole string is returned. Any query text after the last slash
     * stays part of the name.
     */
    private String getFileNameFromUrl(String url)
    {
        int slashIndex = url.lastIndexOf('/');
        return url.substring(slashIndex + 1);
    }

    /**
     * Creates missing parent folders and the target file, then copies the whole source through
     * file channels. An existing target is overwritten, because FileOutputStream truncates it.
     * Both channels are closed in the finally block even when the copy throws.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException
    {
        if (!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs();

        if (!destFile.exists())
        {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try
        {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally
        {
            if (source != null)
            {
                source.close();
            }
            if (destination != null)
            {
                destination.close();
            }
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * this object. Network callbacks and SaveThread post here so that view changes run on that
     * thread.
     */
    Handler mHandle = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case HANDLE_MSG_HIDE_SAVE_IMG:
                {
                    ivSaveFinished.setVisibility(View.GONE);
                }
                break;
                case HANDLE_MSG_SHOW_SVAE_FINISHED:
                {
                    showSavedMsg();
                }
                break;
            }
        }
    };
    /**
     * The view's image is cleared, and clearing the callback detaches the old drawable from the view.
     * Its bitmap is not recycled: it may be the loading placeholder, which the resources share, or
     * one that the image loader keeps in its cache.
     */
    public void releaseImageViewResouce()
    {
        if(mBigImageViewTouch != null)
        {
            // Only BitmapDrawables are cleared; any other kind of drawable is left on the view.
            Drawable drawable = mBigImageViewTouch.getDrawable();
            if(drawable!=null && drawable instanceof BitmapDrawable)
            {
                mBigImageViewTouch.setImageBitmap(null);
                if(drawable!= null)
                    drawable.setCallback(null);
            }

        }
    }
}
