/*
 * Draws the same two-circle, 78-frame cycle as the footer indicator, but by default it follows a
 * pull instead. While isScaleWithHeight is true, onVisibleRectChanged turns the distance the
 * view's on-screen top has moved from initPosition into scaleTop and scaleDown and calls
 * invalidate. onDraw then draws one frame from those values, and shouldTimer returns false. After
 * setScaleWithHeight(false), onDraw clears that state and defers to the base onDraw, while
 * refreshing() and reset() start and stop the timer.
 */
package com.alvotro.ui.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvotro.vcloud.R;

public class HeaderLoadingAlvotro extends LoadingBaseAlvotro {
	private final static int duration = 2000;
	private boolean isScaleWithHeight = true;// 是否根据滚动高度进行缩放
	/**
	 * Screen y of the view's top from getGlobalVisibleRect. It is set at construction and again by
	 * setScaleWithHeight(true), and pull distance is measured from it.
	 */
	private int initPosition = -1;// 初始位置
	protected float initscale = 1.0f;
	protected float scaleStep = 0.1f;
	public int radius = 10;
	public float margin = 2.0f;
	private float scaleTop, scaleDown; //当前的缩放比例
	private int actHeight, oldHeight; //总的需要滚动的高度和过去滚动到达的高度
	private float height = 0, width = 0;

	public HeaderLoadingAlvotro(Context context) {
		super(context, duration);
		initResource();
		initLoadingFrames();
	}


	public HeaderLoadingAlvotro(Context context, AttributeSet attrs) {
		super(context, attrs, duration);
		initResource();
		initLoadingFrames();
	}


	public HeaderLoadingAlvotro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, duration);
		initResource();
		initLoadingFrames();
	}
	
	void initResource()
	{
		radius = getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_shape_radius);
		margin = getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_shape_margin);
		width = getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_width);
		height= getContext().getResources().getDimensionPixelSize(R.dimen.header_loading_height);
	}

	protected void initLoadingFrames() {
		Rect r = new Rect();
		getGlobalVisibleRect(r);
		initPosition = r.top;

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
	protected void onDraw(Canvas canvas) {
		if (isScaleWithHeight) {
			// Stops the timer whenever getIsSuspend() is false.
			if (!getIsSuspend())
			{
				stopTimer();
			}

			//view 只会放大到1大小
			if(scaleTop > 1)
				scaleTop = 1;
			if(scaleTop < 0)
				scaleTop = 0;
			if(scaleDown >1)
				scaleDown = 1;
			if(scaleDown <0)
				scaleDown = 0;
			// The clamps write back into the fields, so after each draw the steps added by
			// onVisibleRectChanged stay within 0..1.
			createScaleFrames(scaleTop, scaleDown).onDrawFrame(canvas, getPaint());
		} else {
			// Clearing the pull state means that a later switch back to pull mode starts with both
			// circles at scale 0.
			scaleTop = 0;
			scaleDown = 0;
			actHeight = 0;
			oldHeight = 0;
			super.onDraw(canvas);
		}

	}

	/**
	 * @Description:是否根据滚动高度进行缩放
	 * @return :boolean
	 */
	public boolean isScaleWithHeight() {
		return isScaleWithHeight;
	}

	/**
	 * @Description:
	 * @param :@param isScaleWithHeight 默认为true
	 * @return :void
	 */
	public void setScaleWithHeight(boolean isScaleWithHeight) {
		this.isScaleWithHeight = isScaleWithHeight;
		// Recaptures the reference top so that distance is measured from where the view sits now.
		// Turning the mode off clears the same state that onDraw clears.
		if (isScaleWithHeight) {
			Rect r = new Rect();
			getGlobalVisibleRect(r);
			initPosition = r.top;
		} else {
			scaleTop = 0;
			scaleDown = 0;
			actHeight = 0;
			oldHeight = 0;
		}
	}

	/**
	 * @Description:当可视位置发生改变时调用
	 * @return :void
	 */
	public void onVisibleRectChanged() {
		if (isScaleWithHeight) {
			Rect newHeight = new Rect();
			getGlobalVisibleRect(newHeight);
			actHeight = getMeasuredHeight(); //测量出视图的高度
			// tmpHeight is how far the top has moved since initPosition, and actHeight, the
			// measured height, is the full pull.
			int tmpHeight = newHeight.top - initPosition;

			// A move down within the full height grows the circles, bottom first; a move up
			// shrinks them, top first. For example, scaleDown going 0.45→0.5 on a downward move
			// also adds 0.05 to scaleTop in the same call.
			if (tmpHeight > oldHeight && tmpHeight <= actHeight) {
				//下圆放大
				scaleDown += 0.05;
				//下圆达到一半后,上圆开始放大
				if(scaleDown>=0.5)
					scaleTop += 0.05;
			} else if (tmpHeight < oldHeight && tmpHeight <= actHeight) {
				//上圆缩小
				scaleTop -= 0.05;
				//上圆缩小到一半后,下圆开始缩小
				if(scaleTop<=0.5)
					scaleDown -= 0.05;
			} else if (tmpHeight > 0) {
				// Reached when the top has moved past the full height, or is unchanged at a
				// positive distance, and shows both circles at full size.
				scaleTop = 1f;
				scaleDown = 1f;
			}
			// Capping oldHeight at actHeight means that after an overshoot, the first move back up
			// counts as shrinking.
			if (tmpHeight > actHeight) {
				tmpHeight = actHeight;
			}
			oldHeight = tmpHeight;
			invalidate();

		}
	}

	public void refreshing() {
		startTimer();
	}

	public void reset() {
		stopTimer();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only stops the timer; becoming visible does not call startTimer() here, unlike the
		// footer.
		if (View.INVISIBLE == visibility || View.GONE == visibility) {
			stopTimer();
		}
	}

	@Override
	protected boolean shouldTimer() {
		// Returns false in pull mode and otherwise defers to the base class.
		return isScaleWithHeight ? false : super.shouldTimer();
	}

}
