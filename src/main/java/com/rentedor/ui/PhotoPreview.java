/*
 * Shows a full-size preview of one media entry. Images are decoded from their file path, and
 * videos show their thumbnail with a play icon. Tapping a video opens its file through an
 * ACTION_VIEW intent. Decoding downsamples large files by a power of two, rotates them by the EXIF
 * orientation, and keeps the bitmap in mBigImg until destroy recycles it. Callers set mContext and
 * mItem before calling loadImage or allowing taps, because both are dereferenced directly.
 */
package com.rentedor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.rentedor.R;
import com.rentedor.model.MediaModel;
import com.rentedor.util.GestureImageView;

import java.io.File;

public class PhotoPreview extends LinearLayout implements View.OnClickListener {
	private ProgressBar pbLoading;
	private GestureImageView ivContent;
	private ImageView ivVideo;
	public Activity mContext;
	public MediaModel mItem;
	/**
	 * When true, the decoded image goes to ivCamera, which is made visible, instead of the gesture
	 * view.
	 */
	public boolean isCamera = false;
	public ImageView ivCamera;

	private OnClickListener l;
	/**
	 * A source wider than REQUIRED_WIDTH or taller than REQUIRED_HIGHT is decoded with
	 * subsampling.
	 */
	final int REQUIRED_WIDTH = 1080;
	final int REQUIRED_HIGHT = 1920;
	private Bitmap mBigImg;

	public PhotoPreview(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
		pbLoading = findViewById(R.id.pb_loading_vpp);
		ivContent = findViewById(R.id.iv_content_vpp);
		ivVideo = findViewById(R.id.iv_preview_video);
		ivCamera = findViewById(R.id.iv_camera);
		ivContent.setOnClickListener(this);
	}

	public PhotoPreview(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	public PhotoPreview(Context context, AttributeSet attrs) {
		this(context);
	}

	public void loadImage(MediaModel model) {
		if (model.getmType() == MediaModel.TYPE_IMG) {
			loadImage(model.getmPhoto().getOriginalPath());
			ivVideo.setVisibility(View.INVISIBLE);
		}
		if (model.getmType() == MediaModel.TYPE_VIDEO) {
			// getThumbPath can return null, and decodeBigImg then shows the failure icon.
			loadImage(model.getmVideo().getThumbPath(mContext));
			ivVideo.setVisibility(View.VISIBLE);
		}
	}

	private void loadImage(String path) {
		ImageView img;
		if(isCamera){
			ivCamera.setVisibility(VISIBLE);
			img = ivCamera;
		}else{
			img = ivContent;
		}
		decodeBigImg(path,img);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.l = l;
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (mItem.getmType() == MediaModel.TYPE_VIDEO) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(mItem.getmVideo().getOriginalPath());
			String type = mItem.getmVideo().getMimeType();
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, type);
			mContext.startActivity(intent);
		}
		if (mItem.getmType() == MediaModel.TYPE_IMG) {
			if (view.getId() == R.id.iv_content_vpp) {
				if (l != null) {
					l.onClick(ivContent);
				}
			}
		}

	}

	//解码读图片
	//当图片大的时候需要做大图片压缩，防止图片过大时内存溢出
	private void decodeBigImg(String fileUri, ImageView iv) {
		// With no path, the spinner is hidden and the failure icon shown, and mBigImg keeps its
		// previous value.
		if (fileUri == null) {
			pbLoading.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.ic_picture_loadfailed);
		} else {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without allocating pixels. An
			// unreadable file leaves both non-positive, so no scaling is chosen.
			options.inJustDecodeBounds = true;
			NBSBitmapFactoryInstrumentation.decodeFile(fileUri, options);
			int realWidth = options.outWidth;
			int realHeight = options.outHeight;
			boolean toScale = false;
			// The rotation matrix is built from the EXIF orientation and applied to the
			// decoded bitmap below.
			Matrix matrix = new Matrix();
			try {
				ExifInterface exif = new ExifInterface(fileUri);
				// A missing tag reads as 0, and an unreadable file lands in the catch. Both leave
				// the matrix as identity, so no rotation is applied.
				int int_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				if (int_orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				} else if (int_orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180);
				} else if (int_orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (realHeight>REQUIRED_HIGHT) {
				toScale = true;
			}
			if (realWidth > REQUIRED_WIDTH) {
				toScale = true;
			}

			if (toScale) {
				// Decode with inSampleSize
				int sample = 1;
				// Example: for 4000x3000, the loop tries 1, then 2 (2000 wide), then 4, where 1000
				// < 1080 and 750 < 1920, so it stops and the image decodes at about 1000x750.
				while ((options.outWidth / sample >= REQUIRED_WIDTH)
						|| (options.outHeight / sample >= REQUIRED_HIGHT)) {
					sample *= 2;
				}
				// A fresh Options object drops inJustDecodeBounds so that this decode returns real
				// pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				mBigImg = NBSBitmapFactoryInstrumentation.decodeFile(fileUri, options);
			} else {
				mBigImg = NBSBitmapFactoryInstrumentation.decodeFile(fileUri);
			}
			if (mBigImg != null && !matrix.isIdentity()) {
				// createBitmap can return the same object, so the source is recycled only when a
				// new bitmap came back.
				Bitmap rotated = Bitmap.createBitmap(mBigImg, 0, 0, mBigImg.getWidth(), mBigImg.getHeight(), matrix, true);
				if (rotated != mBigImg) {
					mBigImg.recycle();
					mBigImg = rotated;
				}
			}
			pbLoading.setVisibility(View.GONE);
			iv.setImageBitmap(mBigImg);
		}
	}

	/**
	 * 页卡销毁时需要释放图片
	 */
	public void destroy() {
		// Frees the decoded pixels and clears the field so that a second call does nothing.
		if (mBigImg != null) {
			mBigImg.recycle();
			mBigImg = null;
		}
	}

}
