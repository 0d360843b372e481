/*
 * Animates three circles in a horizontal row whose sizes swell and shrink in a wave.
 * initScaleQueue fills three 20-entry lists of scales, each a 0.1–1.0 rise and fall entered at a
 * different point. initLoadingFrames then pops one entry from every list per step to build 20
 * DrawFrames, with a duration of 1000 passed to the base class. startTimer() and stopTimer()
 * follow the view's visibility.
 */
package com.alvotro.ui.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alvotro.vcloud.R;

import java.util.LinkedList;

public class LoadingBarAlvotro extends LoadingBaseAlvotro {
	private final static int duration = 1000; //整个加载进度条的绘制时间

	private float initscale = 1.0f;
	private float step = 0.1f;
	private int radius = 15;
	private float margin = 20.0f;
	private LinkedList<ScaleItem> scaleQueue1,scaleQueue2,scaleQueue3;
	private float centerX = 0;

	public LoadingBarAlvotro(Context context) {
		super(context, duration);
		radius = getContext().getResources().getDimensionPixelSize(R.dimen.loading_shape_radius);
		margin = getContext().getResources().getDimensionPixelSize(R.dimen.loading_bar_item_margin);
		initScaleQueue();
		initLoadingFrames();
	}

	public LoadingBarAlvotro(Context context, AttributeSet attrs) {
		super(context, attrs, duration);
		radius = getContext().getResources().getDimensionPixelSize(R.dimen.loading_shape_radius);
		margin = getContext().getResources().getDimensionPixelSize(R.dimen.loading_bar_item_margin);
		initScaleQueue();
		initLoadingFrames();
	}

	public LoadingBarAlvotro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, duration);
		margin = getContext().getResources().getDimensionPixelSize(R.dimen.loading_bar_item_margin);
		radius = getContext().getResources().getDimensionPixelSize(R.dimen.loading_shape_radius);
		initScaleQueue();
		initLoadingFrames();
	}

	/**
	 * @Description:创建三组扩散队列
	 * @return :void
	 */
	private void initScaleQueue()
	{
		scaleQueue1 = new LinkedList<>();
		scaleQueue2 = new LinkedList<>();
		scaleQueue3 = new LinkedList<>();

		int i;
		// Queue 1 starts at 0.8, queue 2 at 0.4 and queue 3 at 0.1. So the left circle peaks at
		// frame index 2, the middle at 6 and the right at 9, and the wave travels left to right.
		for(i=8;i<=10;i++)
		{
			scaleQueue1.addLast(new ScaleItem(i*step));
		}
		for(i=10;i>=1;i--)
		{
			scaleQueue1.addLast(new ScaleItem(i*step));
		}
		for(i=1;i<=7;i++)
		{
			scaleQueue1.addLast(new ScaleItem(i*step));
		}
		for(i=4;i<=10;i++)
		{
			scaleQueue2.addLast(new ScaleItem(i*step));
		}
		for(i=10;i>=1;i--)
		{
			scaleQueue2.addLast(new ScaleItem(i*step));
		}
		for(i=1;i<=3;i++)
		{
			scaleQueue2.addLast(new ScaleItem(i*step));
		}
		for(i=1;i<=10;i++)
		{
			scaleQueue3.addLast(new ScaleItem(i*step));
		}
		for(i=10;i>=1;i--)
		{
			scaleQueue3.addLast(new ScaleItem(i*step));
		}
	}

	private void initLoadingFrames() {

		// Integer division happens before the float assignment, so a width of 101 px gives a
		// centerX of 50.
		centerX = getContext().getResources().getDimensionPixelSize(R.dimen.loading_bar_width)/2;

		// Only queue 3 is tested. Queues 1 and 2 must hold at least as many entries (all three
		// hold 20), or removeFirst throws NoSuchElementException.
		while (!scaleQueue3.isEmpty())
		{
			addFrame(createScaleFrames(scaleQueue1.removeFirst().getScale(),scaleQueue2.removeFirst().getScale(),scaleQueue3.removeFirst().getScale()));
		}
	}

	/**
	 * @Description:创建缩放帧
	 * @param :@param oneScale
	 * @param :@param twoScale
	 * @param :@param threeScale
	 * @return :DrawFrame
	 */
	DrawFrame createScaleFrames(final float oneScale,final float twoScale,final float threeScale) {
		DrawFrame frame = new DrawFrame() {

			@Override
			public void onDrawFrame(Canvas canvas, Paint paint) {
				canvas.save();
				// Centres sit at centerX - 2r - margin, centerX and centerX + margin + 2r, at y =
				// radius. With centerX 100, radius 15 and margin 20 that gives 50, 100 and 150,
				// leaving margin between the unscaled edges.
				canvas.scale(oneScale, oneScale,
						centerX-radius*2-margin,
						radius);
				canvas.drawCircle(centerX-radius*2-margin,
						radius, radius, paint);
				canvas.restore();

				canvas.save();
				canvas.scale(twoScale, twoScale,
						centerX,
						radius);
				canvas.drawCircle(centerX,
						radius, radius, paint);
				canvas.restore();

				canvas.save();
				canvas.scale(threeScale, threeScale,
						centerX+margin+radius*2,
						radius);
				canvas.drawCircle(centerX+margin+radius*2,
						radius, radius, paint);
				canvas.restore();
			}

		};
		return frame;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		switch (visibility) {
			case View.VISIBLE:
				Log.i("update", "loadingbar显示");
				startTimer();
				break;
			case View.GONE:
			case View.INVISIBLE:
				Log.i("update", "loadingbar隐藏");
				stopTimer();
				break;
			default:
				break;
		}
	}

	/**
	 * @Description:队列中的放缩比信息
	 */
	private class ScaleItem
	{
		/**
		 * As an inner class it can read the outer initscale, but the constructor always replaces
		 * that starting value.
		 */
		private float scale = initscale;

		public ScaleItem(float s)
		{
			setScale(s);
		}

		/**
		 * @return the scale
		 */
		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

	}
}
