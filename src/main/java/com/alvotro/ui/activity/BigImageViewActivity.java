/*
 * Shows chat images full screen in a ViewPager, starting from the list and position passed in the
 * intent. Only three BigImageView slots exist, and each page reuses the slot at its index modulo
 * three. For image packages, a row of dots shows the current image's place in its package. When
 * page 0 is shown and a group id was given, older image messages are fetched, prepended to the
 * list and the adapter rebuilt. lastMid and lastSendTime then move to the first fetched message,
 * ready for the next fetch.
 */
package com.alvotro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.base.BaseActivityTitleNoColor;
import com.alvotro.ui.bean.BigImgData;
import com.alvotro.ui.view.BigImageView;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**  
 * 大图浏览
 */
public class BigImageViewActivity extends BaseActivityTitleNoColor {
	
	private ViewPager mViewPager;
	private BigImageViewPagerAdapter viewPagerAdapter;
	private ArrayList<BigImgData> mBigImgDataList;
	private LinearLayout mImagePackagePoint;
	private int mPosition;
	private Context mContext;
	
	/**
	 * Pages map onto slots by position modulo this count, e.g. page 7 uses slot 1.
	 */
	private static final int BIGIMAGE_COUNT = 3;
	/**
	 * Filled lazily by instantiateItem; each new adapter replaces it with an empty array.
	 */
	private BigImageView[] mBigImageViews;

	private GoogleApiClient client;

	//聊天信息资源信息
	private long gid = 0; 
	/**
	 * Cursor for history paging, passed to getHistoryImageMessages and advanced after each
	 * non-empty load; a gid of 0 turns history loading off.
	 */
	private long lastMid = 0; 
	private long lastSendTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏并全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title and fullscreen window features must be requested before this call.
		setContentView(R.layout.chat_big_image_view);
		mContext = this;
		mViewPager = findViewById(R.id.chat_bigimageview_viewpager);
		mImagePackagePoint = findViewById(R.id.image_package_point_layout);
		
		Intent intent = getIntent();
		// Must hold an element at index position, because get(mPosition) below is not guarded.
		mBigImgDataList = intent.getParcelableArrayListExtra("bigImagedata");
		mPosition = intent.getIntExtra("position", 0);
		
		gid = intent.getLongExtra("gid", 0);
		lastMid = intent.getLongExtra("mid", 0);
		lastSendTime = intent.getLongExtra("sendTime", 0);
		viewPagerAdapter = new BigImageViewPagerAdapter(mBigImgDataList);
		mViewPager.setAdapter(viewPagerAdapter);
		// The page is selected before the listener exists, so this first selection does not run
		// onPageSelected; the first history load is done inline below.
		mViewPager.setCurrentItem(mPosition);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		changeImagePackagePoint(mBigImgDataList.get(mPosition));
		if(mPosition == 0 && gid != 0){	
			List<ChatMessage> mHistorys = NJSWrapper.getSingleton().getController().getHistoryImageMessages(NJSWrapper.getSingleton().getSession().getUid(), gid, lastMid, lastSendTime);
			if(mHistorys == null || mHistorys.isEmpty()){
				return;
			}
			// The fetched list is reversed first; after that its element 0 supplies the new
			// cursor.
			Collections.reverse(mHistorys);
			List<BigImgData> mData = Utils.getImageMessage(mHistorys);
			// Prepending shifts every page, e.g. with 3 fetched images the old page 0 becomes page
			// 3.
			mBigImgDataList.addAll(0, mData);
			// A new adapter is built instead of notifying the old one; its constructor empties
			// mBigImageViews, dropping the old slots.
			viewPagerAdapter = new BigImageViewPagerAdapter(mBigImgDataList);
			mViewPager.setAdapter(viewPagerAdapter);
			// Keeps the same image on screen at its new index.
			mViewPager.setCurrentItem(mData.size());
			mViewPager.setOnPageChangeListener(new PageChangeListener());
			changeImagePackagePoint(mBigImgDataList.get(mPosition));
			lastMid = mHistorys.get(0).getMid();
			lastSendTime = mHistorys.get(0).getSendTime();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request code 2 refreshes every live slot that shows an image
		// package.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			refreshOtherView();
		}
	}

	/**
	 * Also runs from each slot's ResourceChange callback; empty slots are skipped.
	 */
	private void refreshOtherView(){
		if(mBigImageViews.length > 0){
			for (int i = 0; i < mBigImageViews.length; i++) {
				if(mBigImageViews[i] == null) continue;
				if(mBigImageViews[i].getImageData().getIsImagePackage()){
					mBigImageViews[i].refreshResourceView();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees each slot's image resources and empties the slot.
		if(mBigImageViews.length > 0){
			for (int i = 0; i < mBigImageViews.length; i++) {
				if(mBigImageViews[i] != null){
					mBigImageViews[i].releaseImageViewResouce();
				}
				mBigImageViews[i] = null;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		for (int i = 0; i < mBigImageViews.length; i++) {
			if(mBigImageViews[i] != null){
				// Clears the view's once flag and sets the same drawable again, so the image is
				// shown afresh for the new configuration.
				mBigImageViews[i].getImageView().setmOnce(false);
				mBigImageViews[i].getImageView().setImageDrawable(mBigImageViews[i].getImageView().getDrawable());
			}
		}
	}
	
	/**
	 * Keeps one dot per image in the package and marks the one at getImagePackagePosition; the row
	 * is hidden for other images. Equal counts are only restyled, an empty row is built, otherwise
	 * dots are removed from the front or appended, then all are restyled. E.g. 5 dots for a
	 * 3-image package at position 1 removes the first 2 dots, then dot 1 is marked.
	 */
	private void changeImagePackagePoint(BigImgData d){
		if(d.getIsImagePackage()){ //表情包
			mImagePackagePoint.setVisibility(View.VISIBLE);
			if(mImagePackagePoint.getChildCount() == d.getImagePackageCount()){//数量相等
				for(int i = 0; i < d.getImagePackageCount(); i++ ){
					if(d.getImagePackagePosition() == i){
						mImagePackagePoint.getChildAt(i).setBackgroundResource(R.drawable.image_package_point_choice);
					}else{
						mImagePackagePoint.getChildAt(i).setBackgroundResource(R.drawable.image_package_point_no_choice);
					}
				}
			}else if(mImagePackagePoint.getChildCount() == 0){ //否则0个
				mImagePackagePoint.removeAllViews();
				for(int i = 0; i < d.getImagePackageCount(); i++ ){
					View mView = new View(mContext);
					if(d.getImagePackagePosition() == i){
						mView.setBackgroundResource(R.drawable.image_package_point_choice);
					}else{
						mView.setBackgroundResource(R.drawable.image_package_point_no_choice);
					}
					// Each dot is a 10dp square with 9dp margins on both sides.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StringUtils.dpTopx(mContext, 10), StringUtils.dpTopx(mContext, 10));
					layoutParams.setMargins(StringUtils.dpTopx(mContext, 9), 0, StringUtils.dpTopx(mContext, 9), 0);
					mView.setLayoutParams(layoutParams);
					mImagePackagePoint.addView(mView);
				}
			}else{//否则不等（大于/小于）
				if(mImagePackagePoint.getChildCount() > d.getImagePackageCount()){
					int differ = mImagePackagePoint.getChildCount() - d.getImagePackageCount();
					mImagePackagePoint.removeViews(0, differ);
				}else{
					int differ = d.getImagePackageCount() - mImagePackagePoint.getChildCount();
					for(int i = 0; i < differ; i++){
						// Appended dots get no background here; the loop below styles them.
						View mView = new View(mContext);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(StringUtils.dpTopx(mContext, 10), StringUtils.dpTopx(mContext, 10));
						layoutParams.setMargins(StringUtils.dpTopx(mContext, 9), 0, StringUtils.dpTopx(mContext, 9), 0);
						mView.setLayoutParams(layoutParams);
						mImagePackagePoint.addView(mView);
					}
				}
				
				for(int i = 0; i < d.getImagePackageCount(); i++ ){
					if(d.getImagePackagePosition() == i){
						mImagePackagePoint.getChildAt(i).setBackgroundResource(R.drawable.image_package_point_choice);
					}else{
						mImagePackagePoint.getChildAt(i).setBackgroundResource(R.drawable.image_package_point_no_choice);
					}
				}
			}		
		}else{
			mImagePackagePoint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ImageView 进行图片回收
	 * 
	 * @param imageView
	 *            : 要被回收的ImageView
	 */
	@SuppressWarnings("deprecation")
	public void releaseImageView(ImageView imageView) {
		// Only BitmapDrawable contents are recycled; other drawables and a null view are left
		// alone.
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bitmap = bd.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				// The view must stop pointing at the recycled bitmap so it never draws it.
				imageView.setImageBitmap(null);
				// 切断drawable和view之间的联系，使能够彻底释放对drawble的引用。
				if (d != null) {
					d.setCallback(null);
				}
			}
		}
	}
	
	/**
	 * Has one page per list entry but draws views only from the three shared slots.
	 */
	public class BigImageViewPagerAdapter extends PagerAdapter {

		private ArrayList<BigImgData> BigImgs;
		
		public BigImageViewPagerAdapter(ArrayList<BigImgData> BigImgs) {
			this.BigImgs = BigImgs;
			mBigImageViews = new BigImageView[BIGIMAGE_COUNT];
		}

		@Override
		public int getCount() {
			return BigImgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int newposition = position % BIGIMAGE_COUNT;
			// Guard for a negative remainder, which would otherwise index outside the array.
			if (newposition < 0) {
				newposition += BIGIMAGE_COUNT;
			}

			BigImageView mBigImageView;
			if (mBigImageViews[newposition] == null) {
				mBigImageView = new BigImageView();
			} else {
				mBigImageView = mBigImageViews[newposition];
				// A reused slot frees the image it showed before taking the new one.
				mBigImageView.releaseImageViewResouce();
			}
			mBigImageView.CreateBigImageView(BigImageViewActivity.this);
			mBigImageView.ShowImage(BigImgs.get(position));
			// A change in one page refreshes the image-package pages in all slots.
			mBigImageView.setResourceChange(new BigImageView.ResourceChange() {
				@Override
				public void onChange() {
					refreshOtherView();
				}
			});
			mBigImageViews[newposition] = mBigImageView;
			container.addView(mBigImageView.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return mBigImageView.getRootView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removes the view; the slot stays in mBigImageViews for reuse.
			container.removeView((View) object);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every live slot, updates the dots, then runs the same history load as
			// onCreate when page 0 is reached.
			mPosition = position;
			for (int i = 0; i < mBigImageViews.length; i++) {
				if(mBigImageViews[i] != null){
					mBigImageViews[i].restoreView();
				}
			}
			changeImagePackagePoint(mBigImgDataList.get(mPosition));
			if(mPosition == 0 && gid != 0){	
				List<ChatMessage> mHistorys = NJSWrapper.getSingleton().getController().getHistoryImageMessages(NJSWrapper.getSingleton().getSession().getUid(), gid, lastMid, lastSendTime);
				if(mHistorys == null || mHistorys.isEmpty()){
					return;
				}
				Collections.reverse(mHistorys);
				List<BigImgData> mData = Utils.getImageMessage(mHistorys);
				mBigImgDataList.addAll(0, mData);
				viewPagerAdapter = new BigImageViewPagerAdapter(mBigImgDataList);
				mViewPager.setAdapter(viewPagerAdapter);
				// Returns to the image that was on screen, now shifted by the number of prepended
				// items.
				mViewPager.setCurrentItem(mData.size());
				mViewPager.setOnPageChangeListener(new PageChangeListener());
				changeImagePackagePoint(mBigImgDataList.get(mPosition));
				// The first element after reversal becomes the cursor for the next load.
				lastMid = mHistorys.get(0).getMid();
				lastSendTime = mHistorys.get(0).getSendTime();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
