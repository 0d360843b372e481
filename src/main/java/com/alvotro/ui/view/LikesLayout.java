/*
 * Each addLove call adds one ImageView showing a randomly chosen heart. A ValueAnimator moves it
 * from the bottom centre to a random x at the top, along a curve from BezierEvaluator with two
 * random control points. The heart fades out as it moves and is removed from the layout when the
 * animation ends, so children do not pile up. Positions use the size cached in onSizeChanged, so
 * hearts added before the first layout start from a zero-sized area.
 */
package com.alvotro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvotro.util.BezierEvaluator;
import com.alvotro.vcloud.R;

import java.util.Random;

/**
 * 直播点赞的飘心效果：每次点赞从底部中间冒出一颗心，沿三阶贝塞尔曲线飘到顶部后消失
 */
public class LikesLayout extends RelativeLayout {

    private static final int[] LOVE_PICS = {R.drawable.likes_one_pic, R.drawable.likes_tow_pic,
            R.drawable.likes_three_pic, R.drawable.likes_four_pic};
    /** 飘动时长 */
    private static final int DURATION = 3000;

    private final Random mRandom = new Random();
    private int mWidth;
    private int mHeight;
    private int mLoveWidth;
    private int mLoveHeight;

    public LikesLayout(Context context) {
        super(context);
        init();
    }

    public LikesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only the first picture's intrinsic size is read; start and end positions use it for
        // whichever picture is drawn.
        Drawable drawable = getResources().getDrawable(LOVE_PICS[0]);
        mLoveWidth = drawable.getIntrinsicWidth();
        mLoveHeight = drawable.getIntrinsicHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * 添加一颗心
     *
     * @param delay 延迟多少毫秒开始飘动
     */
    public void addLove(int delay) {
        final ImageView love = new ImageView(getContext());
        love.setImageResource(LOVE_PICS[mRandom.nextInt(LOVE_PICS.length)]);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        love.setLayoutParams(lp);
        // Hidden until the animation starts, so during the start delay the heart does not sit
        // visibly at its layout-rule position.
        love.setVisibility(View.INVISIBLE);
        addView(love);

        // Example: layout 400x800 and heart 40x40 give start (180, 760); later setX/setY calls
        // override the layout rules.
        PointF start = new PointF((mWidth - mLoveWidth) / 2f, mHeight - mLoveHeight);
        // Math.max(1, ...) keeps the nextInt bound positive when the layout is unmeasured or
        // narrower than a heart, which puts the end x at 0.
        PointF end = new PointF(mRandom.nextInt(Math.max(1, mWidth - mLoveWidth)), 0);
        BezierEvaluator evaluator = new BezierEvaluator(getControlPoint(2), getControlPoint(1));
        ValueAnimator path = ValueAnimator.ofObject(evaluator, start, end);
        path.addUpdateListener(animation -> {
            PointF point = (PointF) animation.getAnimatedValue();
            love.setX(point.x);
            love.setY(point.y);
            // Alpha follows the animated fraction, so the heart is fully transparent when it
            // reaches the end point.
            love.setAlpha(1 - animation.getAnimatedFraction());
        });
        path.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                love.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also ends it, so the view is removed on cancel as well.
                removeView(love);
            }
        });
        path.setDuration(DURATION);
        // A caller can stagger several hearts by passing increasing delays.
        path.setStartDelay(delay);
        path.start();
    }

    /**
     * 取贝塞尔曲线的控制点，index为1时在下半部分，为2时在上半部分
     */
    private PointF getControlPoint(int index) {
        PointF point = new PointF();
        point.x = mRandom.nextInt(Math.max(1, mWidth));
        // Example: height 800 gives index 1 a y in 400..799 and index 2 a y in 0..399; when the
        // height is below 2 the bound becomes 1 and the offset becomes 0.
        point.y = mRandom.nextInt(Math.max(1, mHeight / 2)) + (index == 1 ? mHeight / 2 : 0);
        return point;
    }
}
