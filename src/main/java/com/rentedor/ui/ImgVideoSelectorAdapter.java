/*
 * Feeds a three-column grid of media cells. Each position is bound to a MediaItemView sized as a
 * square from the screen width. Camera tiles get the camera click handler, while other entries get
 * their checked state and the item click callback. One VideoThumbThread is created per adapter and
 * shared by every cell for video thumbnails, and Free stops it.
 */
package com.rentedor.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rentedor.R;
import com.rentedor.model.MediaModel;
import com.rentedor.util.VideoThumbThread;

import java.util.ArrayList;

public class  ImgVideoSelectorAdapter extends MBaseAdapter<MediaModel> {
	
	private int horizentalNum;
	private AbsListView.LayoutParams itemLayoutParams;
	private MediaItemView.onMediaItemClickListener mMediaCallback;
	private MediaItemView.onMediaItemCheckedListener mediaListener;
	private VideoThumbThread mVT;
	private View.OnClickListener cameraListener;
	public void Free(){
		mVT.stop();
	}
	private ImgVideoSelectorAdapter(Context context, ArrayList<MediaModel> models) {
		super(context, models);
		// This has to be set before setItemWidth runs, because the width formula divides by it,
		// and the public constructor chains here first.
		horizentalNum = 3;
	}

	public ImgVideoSelectorAdapter(Context context, ArrayList<MediaModel> models, int screenWidth,final MediaItemView.onMediaItemCheckedListener mCallback, MediaItemView.onMediaItemClickListener mMediaCallback, View.OnClickListener cameraListener ) {
		this(context, models);
		setItemWidth(screenWidth);
		mediaListener = mCallback;
		this.mMediaCallback=mMediaCallback;
		this.cameraListener=cameraListener;
		mVT=new VideoThumbThread();
	}

	public void setItemWidth(int screenWidth) {
		int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
		// Example: a screenWidth of 1080 with a spacing of 6 px gives (1080 - 2*6) / 3 = 356 px
		// per square cell, and integer division drops any remainder.
		itemWidth = (screenWidth - (horizentalNum - 1) * horizontalSpacing) / horizentalNum;
		itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}
	private int itemWidth;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaItemView itemView;
		MediaModel ivItem = models.get(position);
		if (convertView == null) {
			itemView = new MediaItemView(context,mediaListener,mVT);
			itemView.setLayoutParams(itemLayoutParams);
			convertView = itemView;
		} else {
			itemView = (MediaItemView) convertView;
		}
		itemView.setImageDrawable(ivItem);
		// Pointing the click listener back at the view itself removes a camera listener left over
		// from an earlier binding of this recycled view.
		itemView.setOnClickListener(itemView);
		if(ivItem.getmType() == MediaModel.TYPE_CAMERA){//照相
			itemView.setOnClickListener(cameraListener);
		}else{
			// setSelected restores the checkbox from the model without notifying mediaListener.
			itemView.setSelected(ivItem.isChecked());
			itemView.setOnClickListener(mMediaCallback, position);
		}
		return convertView;
	}
}
