/*
 * Draws a looping frame animation. Callers register DrawFrame callbacks, and a repeating linear
 * ValueAnimator counts from 0 to the frame count over one period. Each update stores the value in
 * index and asks for a redraw; onDraw clamps index into the list and lets that frame paint with a
 * shared Paint coloured from a resource. shouldRun is set by startTimer and cleared by stopTimer.
 * isRunning drops when the animator is cancelled because the view is hidden or its state is saved.
 * continueStart, called from measure, layout, draw and restore, restarts the animator when
 * shouldRun is true and isRunning is false.
 */
package com.alvotro.ui.loadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alvotro.vcloud.R;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadingBaseAlvotro extends View implements ValueAnimator.AnimatorUpdateListener {
    private static int color = Color.WHITE;
    private static int nightColor = Color.WHITE;
    private Paint paint = new Paint();
    private int paintColor;
    private long period = 3000L;
    /**
     * Starts at -1 so the first animated value, 0, differs from it and triggers a redraw; onDraw
     * treats anything at or below 0 as the first frame.
     */
    private AtomicInteger index = new AtomicInteger(-1);
    //用于管理动画状态变量
    private boolean shouldRun = false;
    private boolean isRunning = false;
    private LinkedList<DrawFrame> loopframes;

    public boolean getIsSuspend() {
        return false;
    }

    public interface DrawFrame {
        void onDrawFrame(Canvas canvas, Paint paint);
    }


    private void initBase(long period) {
        setPeriod(period);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        loopframes = new LinkedList<DrawFrame>();
    }

    public LoadingBaseAlvotro(Context context, int period) {
        super(context);
        initBase(period);
    }

    public LoadingBaseAlvotro(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBase(period);
    }

    public LoadingBaseAlvotro(Context context, AttributeSet attrs, int period) {
        super(context, attrs);
        initBase(period);
    }

    public LoadingBaseAlvotro(Context context, AttributeSet attrs, int defStyle, int period) {
        super(context, attrs, defStyle);
        initBase(period);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Cancels the animator but leaves shouldRun untouched, so continueStart can resume it
        // after restoration or the next measure, layout or draw.
        if (animator != null) {
            animator.cancel();
            isRunning = false;
        }
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        continueStart();
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        continueStart();
        if (loopframes == null || loopframes.isEmpty()) return;
        paintColor = getContext().getResources().getColor(R.color.blue_loading);
        paint.setColor(paintColor);
        canvas.save();
        // The animator's range ends at the frame count itself, one past the last index. With four
        // frames the value runs from 0 to 4, and 4 lands here and draws frame 3.
        if (index.get() >= loopframes.size()) {
            loopframes.get(loopframes.size() - 1).onDrawFrame(canvas, paint);
        } else if (index.get() <= 0) {
            loopframes.get(0).onDrawFrame(canvas, paint);
        } else {
            loopframes.get(index.get()).onDrawFrame(canvas, paint);
        }
        canvas.restore();
    }

    public Paint getPaint() {
        return paint;
    }

    public void addFrame(DrawFrame frame) {
        loopframes.addLast(frame);
    }

    private ValueAnimator animator;


    public void startTimer() {

        if (animator == null && loopframes != null) {
            // The range is taken from the frame count only when the animator is first built; later
            // startTimer calls reuse it even if frames were added since.
            animator = ValueAnimator.ofInt(0, loopframes.size());
            animator.setDuration(period);
            animator.setRepeatCount(-1);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
        }

        animator.addUpdateListener(this);
        animator.start();
        shouldRun = true;                //标识没有人为中断执行
        isRunning = true;
        Log.e("update", "start");
    }


    public void stopTimer() {
        if (animator != null) {
            // Clearing shouldRun as well as isRunning stops continueStart from restarting the
            // animation, and removing the listeners means a later startTimer registers this view
            // again.
            animator.cancel();
            shouldRun = false;                //标识人为中断执行
            isRunning = false;               //标识系统也是中断执行
            animator.removeAllUpdateListeners();
            Log.e("update", "cancle");
        }
    }

    protected boolean shouldTimer() {
        return false;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        Log.e("update", "onDetachedFromWindow cancle");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        continueStart();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        continueStart();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void continueStart() {
        //动画未被stopTimer()人为停止，仅因界面隐藏等被系统中断时，在这里重新启动动画
        if (animator != null && shouldRun && !isRunning) {
            isRunning = true;
            animator.start();
            Log.e("update", "continueStart");
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        //判断是否真正显示
        if (animator != null && !isShown()) {     //此方法综合判断getWindowsVisibility()/getVisibility();
            // Cancelling here while leaving shouldRun set is what lets continueStart resume the
            // animation once the view is measured, laid out or drawn again.
            animator.cancel();
            isRunning = false;
            Log.e("update", "noShown cancle");
        } else {

            // Only a changed value triggers a redraw, so repeated values across animator ticks
            // cost nothing, and postInvalidate lets the request work off the UI thread as well.
            Integer newValue = (Integer) animation.getAnimatedValue();
            if (index.get() != newValue) {
                index.set(newValue);
                postInvalidate();
            }
        }
    }
}
