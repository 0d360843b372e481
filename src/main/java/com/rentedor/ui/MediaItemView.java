/*
 * Renders one grid cell of the media picker and turns its checkbox into selection changes on the
 * bound MediaModel. The adapter calls setImageDrawable to bind a new or recycled cell, then
 * setSelected and the click setters. setImageDrawable must come first, because the checkbox
 * callback reads the bound model. Image thumbnails go through an image loader. Video thumbnails
 * are requested from the shared VideoThumbThread and handed to the ImageView through a Handler,
 * with stale results dropped by comparing paths.
 */
package com.rentedor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanteMex.lib.bitmap.ImageWorkFactory;
import com.lanteMex.lib.util.DensityUtil;
import com.lanteMex.lib.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.rentedor.R;
import com.rentedor.model.MediaModel;
import com.rentedor.util.ImgTask;
import com.rentedor.util.VideoThumbThread;
import com.alvotro.av.media.MediaInfo;

public class MediaItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	final Context mContext;
	private RelativeLayout.LayoutParams mIvPhotoLp;
	private ImageView ivPhoto;
	private CheckBox cbPhoto;
	private ImageView ivVideoIcon;
	private ImageView ivPhotoMask;
	private MediaModel media;
	private boolean isCheckAll;
	private onMediaItemCheckedListener listener;
	
	private  com.rentedor.ui.MediaItemView.onMediaItemClickListener l;
	private int position;
	private VideoThumbThread mVt;
	/**
	 * Only stores the context. The public constructor does the inflating and the view lookups.
	 */
	private MediaItemView(Context context) {
		super(context);
		mContext = context;		
	}
	
	public MediaItemView(Context context ,onMediaItemCheckedListener mCallback,VideoThumbThread vt) {
		this(context);
		LayoutInflater.from(context).inflate(R.layout.layout_mediaitem, this, true);
		listener = mCallback;
		mVt=vt;
		setOnClickListener(this);
		ivPhoto = findViewById(R.id.iv_photo_lpsi);
		cbPhoto = findViewById(R.id.cb_photo_lpsi);
		ivVideoIcon = findViewById(R.id.iv_video);
		ivPhotoMask = findViewById(R.id.iv_photo_mash);
		// Every checkbox change, whether made by the user or by setChecked, arrives in
		// onCheckedChanged.
		cbPhoto.setOnCheckedChangeListener(MediaItemView.this);
		// The inflated layout params are kept so that setImageDrawable can restore them after a
		// camera tile swapped in its own centred params.
		mIvPhotoLp=(RelativeLayout.LayoutParams) ivPhoto.getLayoutParams();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean isMaxChecked = false;

		// For a video, the size estimate runs on every check-state change, including the uncheck
		// triggered below and the changes made by setSelected. If the estimate is over
		// 1024*1024*500 bytes, that nested uncheck also returns early, so neither the listener nor
		// the model flag is touched.
		if(media.getmType() == MediaModel.TYPE_VIDEO){
			if(new MediaInfo(media.getmVideo().getOriginalPath(),mContext,640).getTranscodeOutputSize(1024*1000,64*1000)>1024*1024*500){
				Toast.makeText(mContext,"该文件转码后大于500m，不支持上传",Toast.LENGTH_LONG).show();
				cbPhoto.setChecked(false);
				return;
			}
		}

		// While isCheckAll is set, isMaxChecked stays false, so a programmatic change updates only
		// the mask and the model flag.
		if(!isCheckAll) {
			isMaxChecked = listener.onCheckedChanged(media, buttonView, isChecked);
		}
		// A true result from the listener rejects the check. The setChecked(false) call re-enters
		// this method with isChecked false, and that call reports the uncheck to the listener and
		// clears the mask and the model flag.
		if(isMaxChecked) {
			cbPhoto.setChecked(false);
			Toast.makeText(mContext, "你最多只能选择9个图片或者视频", Toast.LENGTH_SHORT).show();
		} else {
			if(isChecked) {
				ivPhotoMask.setVisibility(View.VISIBLE);
			} else {
				ivPhotoMask.setVisibility(View.INVISIBLE);
			}
			media.setChecked(isChecked);
		}
	}

	/**
	 * A Handler created with no Looper posts to the thread that constructs this view. Messages
	 * with what 1 carry a Bitmap for ivPhoto, and all other codes are ignored.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bmp = (Bitmap) msg.obj;
				ivPhoto.setImageBitmap(bmp);
				break;

			default:
				break;
			}
		}

	};


	public void setImageDrawable(MediaModel aMedia) {
		// The failure placeholder is set first so that a recycled cell does not keep showing the
		// previous item's picture while the new one loads.
		this.ivPhoto.setImageResource(R.drawable.ic_picture_loadfailed);
		media = aMedia;

		// Layout params and icon visibility are reset on every bind, because an earlier camera
		// binding may have changed them.
		ivPhoto.setLayoutParams(mIvPhotoLp);
		cbPhoto.setVisibility(View.VISIBLE);
		ivVideoIcon.setVisibility(View.INVISIBLE);
		if(media.getmType() == MediaModel.TYPE_CAMERA){
			this.ivPhoto.setImageResource(R.drawable.btn_camera_selector);
			cbPhoto.setVisibility(View.GONE);
			// The camera icon is shown as a 60 dp square centred in the cell.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext,60),DensityUtil.dip2px(mContext,60));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivPhoto.setLayoutParams(lp);
		}
		if (media.getmType() == MediaModel.TYPE_IMG) {
			ImageWorkFactory.getFetcher().loadImage(media.getmPhoto().getOriginalPath(), ivPhoto,R.drawable.ic_picture_loadfailed);
		}
		
		if (media.getmType() == MediaModel.TYPE_VIDEO) {
			
			VideoThumbThread.ImgLisener il=new VideoThumbThread.ImgLisener() {

				@Override
				public void onComplete(Bitmap bmp, String path) {
					// ignore thumbnails for a media item this recycled view no longer shows
					if(!StringUtil.isEquals(path, media.getmVideo().getOriginalPath()))
					return;
					// The code 1 matches the handler's only case. Sending the message moves the
					// bitmap onto the handler's thread before it reaches ivPhoto.
					Message msg=mHandle.obtainMessage(1);
					msg.obj=bmp;
					mHandle.sendMessage(msg);
				}
				
			};
			ImgTask it=new ImgTask();
			it.lisener=il;
			it.path=media.getmVideo().getOriginalPath();
			// Each bind queues a new task, so a recycled view can have several pending tasks, and
			// onComplete keeps only the one whose path matches the current model.
			mVt.addTask(it);
			
			ivVideoIcon.setVisibility(View.VISIBLE);
			ivVideoIcon.setImageResource(R.drawable.video_icon);
		}		
	}	

	@Override
	public void setSelected(boolean selected) {
		// This overrides View.setSelected without calling super, so it only mirrors the checkbox.
		// The guard covers calls made before any model is bound.
		if(media != null) {
			// isCheckAll keeps the checked listener from being notified for this programmatic change
			isCheckAll = true;
			cbPhoto.setChecked(selected);
			isCheckAll = false;
		}
	}
	
	public void setOnClickListener(com.rentedor.ui.MediaItemView.onMediaItemClickListener l,int position) {
		this.l = l;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// l stays null until the adapter sets it. For camera tiles the adapter replaces this
		// view's click listener, so this method does not run for them.
		if(l != null) {
			l.onMediaItemClick(position);
		}
	}


	public static interface onMediaItemClickListener {
		public void onMediaItemClick(int position);
	}
	
	/**
	 * Returning true means the check goes over the selection limit, and the view then unchecks
	 * itself.
	 */
	public static interface onMediaItemCheckedListener {
		public boolean onCheckedChanged(MediaModel media, CompoundButton buttonView, boolean isChecked);
	}
}
