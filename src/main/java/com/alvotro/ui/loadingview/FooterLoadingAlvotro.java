/*
 * Animates a two-circle footer loading indicator. The constructors read sizes from dimension
 * resources, then queue a fixed cycle of 78 draw frames through addFrame, with a duration of 2000
 * passed to the base class. Each frame is an anonymous DrawFrame that draws a top and a bottom
 * circle stacked about the view's centre, either scaled in place or rotated together. startTimer()
 * runs when the view becomes visible, and stopTimer() runs when it becomes gone or invisible.
 */
package com.alvotro.ui.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvotro.vcloud.R;

public class FooterLoadingAlvotro extends LoadingBaseAlvotro {
	private final static int duration = 2000;
	protected float initscale = 1.0f;
	protected float scaleStep = 0.1f;
	public int radius = 10;
	public float margin = 2.0f;
	private float height = 0, width = 0;

	public FooterLoadingAlvotro(Context context) {
		super(context, duration);
		initResource();
		initLoadingFrames();
	}


	public FooterLoadingAlvotro(Context context, AttributeSet attrs) {
		super(context, attrs, duration);
		initResource();
		initLoadingFrames();
	}


	public FooterLoadingAlvotro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, duration);
		initResource();
		initLoadingFrames();
	}
	
	/**
	 * Reads the same header_loading dimensions as HeaderLoadingAlvotro, replacing the field
	 * defaults above. Frames read these fields when they draw, not when they are created.
	 */
	void initResource()
	{
		radius = getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_shape_radius);
		margin = getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_shape_margin);
		width = getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_width);
		height= getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_height);
	}

	protected void initLoadingFrames() {
		// The cycle as (top, bottom) scales: the bottom shrinks 0.9→0 under a full top (10
		// frames), the pair crosses 0.9/0.1→0.1/0.9 (9), the top regrows to 1 (10), both rotate
		// 18°→180° (10), then the mirror image and a second rotation, 78 frames in all.
		int limitCount = 10;
		int i;

		for (i = 1; i <= limitCount; i++) {
			addFrame(createScaleFrames(initscale, (limitCount - i) * scaleStep));
		}
		for (i = 1; i < limitCount; i++) {
			addFrame(createScaleFrames((limitCount - i) * scaleStep, scaleStep
					* i));
		}
		for (i = 1; i <= limitCount; i++) {
			addFrame(createScaleFrames(scaleStep * i, initscale));
		}
		for (i = 1; i <= limitCount; i++) {
			// A 180° turn about the view centre swaps two equal circles, so the last rotation
			// frame matches the unrotated full pair around it.
			addFrame(createRotateFrames(i * 18));
		}
		for (i = 1; i <= limitCount; i++) {
			addFrame(createScaleFrames((limitCount - i) * scaleStep, initscale));
		}
		for (i = 1; i < limitCount; i++) {
			addFrame(createScaleFrames(scaleStep * i, (limitCount - i)
					* scaleStep));
		}
		for (i = 1; i <= limitCount; i++) {
			addFrame(createScaleFrames(initscale, scaleStep * i));
		}

		for (i = 1; i <= limitCount; i++) {
			addFrame(createRotateFrames(i * 18));
		}
	}

	/**
	 * @Description:创建缩放帧
	 * @param :@param scaletop
	 * @param :@param scaledown
	 * @return :DrawFrame
	 */
	DrawFrame createScaleFrames(final float scaletop,final float scaledown) {
		DrawFrame frame = new DrawFrame() {

			@Override
			public void onDrawFrame(Canvas canvas, Paint paint) {
				canvas.save();
				// Scaling about the circle's own centre resizes it in place. With height 50,
				// margin 2 and radius 10, the centres sit at y 14 and 36, and the unscaled circles
				// are margin apart.
				canvas.scale(scaletop, scaletop,
						width / 2,
						height / 2 - margin/2 - radius);
				canvas.drawCircle(width / 2,
						height / 2 - margin/2 - radius, radius, paint);
				canvas.restore();

				canvas.save();
				canvas.scale(scaledown, scaledown,
						width / 2,
						height / 2 + margin/2 + radius);
				canvas.drawCircle(width / 2,
						height / 2 + margin/2 + radius, radius, paint);
				canvas.restore();
			}

		};
		return frame;
	}

	/**
	 * @Description:创建旋转的帧
	 * @param :@param rotate
	 * @return :DrawFrame
	 */
	DrawFrame createRotateFrames(final float rotate) {
		DrawFrame frame = new DrawFrame() {

			@Override
			public void onDrawFrame(Canvas canvas, Paint paint) {
				canvas.save();
				canvas.rotate(rotate, width/2,height/2);
				canvas.drawCircle(width / 2,
						height / 2 - margin/2 -  radius, radius, paint);
				canvas.restore();

				canvas.save();
				canvas.rotate(rotate, width/2,height/2);
				canvas.drawCircle(width / 2,
						height / 2 + margin/2 +  radius, radius, paint);
				canvas.restore();
			}
		};
		return frame;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		Log.i("footer", "onVisibilityChanged");
		// Android also calls this when an ancestor's visibility changes; visibility is the new
		// value for changedView.
		switch (visibility) {
			case View.VISIBLE:
				Log.i("FooterLoading", "footer显示");
				startTimer();
				break;
			case View.GONE:
			case View.INVISIBLE:
				Log.i("FooterLoading", "footer隐藏");
				stopTimer();
				break;
			default:
				break;
		}
	}
}
