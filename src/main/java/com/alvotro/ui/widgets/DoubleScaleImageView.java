/*
 * Drives the picture entirely through one Matrix. fitCenter sets a base scale, mInitScale, and
 * centres the image, and every gesture then posts further scales or translations onto the same
 * matrix. checkBorder corrects the position before each setImageMatrix call. Touch events go to
 * the scale detector first, and taps and drags are read only while no pinch is in progress. mOnce
 * gates fitting: while it is false, the next setImageDrawable or layout refits the image, and
 * restoreView clears it and refits at once.
 */
package com.alvotro.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 大图查看：图片初始按屏幕居中适配，双击在适配大小与两倍之间切换，两指缩放，放大后可拖动；
 * 单击、长按通过回调交给外部处理
 */
public class DoubleScaleImageView extends ImageView {

    /** 最大放大倍数（相对初始缩放） */
    private static final float MAX_SCALE = 4f;
    /** 双击放大的倍数（相对初始缩放） */
    private static final float DOUBLE_SCALE = 2f;

    /** 初始适配是否已经做过，为false时在下一次布局时重新适配 */
    private boolean mOnce = false;
    /**
     * The fit-to-view scale is the lower zoom limit and the base for the double-tap and maximum
     * zoom levels; it stays 1 until fitCenter succeeds.
     */
    private float mInitScale = 1f;
    private final Matrix mMatrix = new Matrix();
    /**
     * A reused buffer for Matrix.getValues, so getScale allocates nothing per gesture event.
     */
    private final float[] mValues = new float[9];

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private ClickCallback mClick;
    private ClickCallback mLongClick;

    public DoubleScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public DoubleScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ImageView applies setImageMatrix only with the MATRIX scale type, so this must be set
        // before any matrix is used.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mClick != null) {
                    mClick.onClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClick != null) {
                    mLongClick.onClick();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: with mInitScale 0.5 and the current scale 0.5, the factor is 2 and the
                // image zooms to 1.0 around the tap point; after a pinch to 0.8 the factor is
                // 1.25. At 1.0 or above, a double tap refits instead.
                if (getScale() < mInitScale * DOUBLE_SCALE) {
                    float factor = mInitScale * DOUBLE_SCALE / getScale();
                    mMatrix.postScale(factor, factor, e.getX(), e.getY());
                    checkBorder();
                    setImageMatrix(mMatrix);
                } else {
                    restoreView();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is allowed only while zoomed beyond the fit scale. The scroll distances
                // are the previous position minus the current one, so they are negated.
                if (getScale() > mInitScale) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    checkBorder();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Example: with init 0.5 and scale 1.8, a factor of 1.2 would reach 2.16, above
                // the 2.0 cap, so the factor becomes 2.0/1.8, about 1.11, landing exactly on the
                // cap. The lower branch stops shrinking below the fit scale in the same way.
                if (scale * factor > mInitScale * MAX_SCALE) {
                    factor = mInitScale * MAX_SCALE / scale;
                } else if (scale * factor < mInitScale) {
                    factor = mInitScale / scale;
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBorder();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setClick(ClickCallback click) {
        this.mClick = click;
    }

    public void setOnLongClick(ClickCallback longClick) {
        this.mLongClick = longClick;
    }

    /**
     * Passing true stops the automatic refit on the next drawable or layout; false makes the next
     * one refit.
     */
    public void setmOnce(boolean once) {
        this.mOnce = once;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before the first layout the width is 0, so fitCenter returns early and leaves mOnce
        // false; onLayout then does the fit.
        if (!mOnce) {
            fitCenter();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mOnce) {
            fitCenter();
        }
    }

    /**
     * 恢复到初始的居中适配状态
     */
    public void restoreView() {
        mOnce = false;
        fitCenter();
    }

    /** 按控件大小居中适配图片，只在布局完成、有图片时生效一次 */
    private void fitCenter() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. Example: a 1080x1920 view and a 2160x1440
        // image give 0.5 and 1.33, so the scale is 0.5.
        mInitScale = Math.min(width * 1.0f / dw, height * 1.0f / dh);
        mMatrix.reset();
        // Translating first centres the unscaled image, and scaling about the view centre keeps it
        // centred. In the example above, the image ends at x 0..1080 and y 600..1320.
        mMatrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
        mMatrix.postScale(mInitScale, mInitScale, width / 2f, height / 2f);
        setImageMatrix(mMatrix);
        mOnce = true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Reading MSCALE_X alone works because this class only posts equal x/y scales and
        // translations, never a rotation or skew.
        return mValues[Matrix.MSCALE_X];
    }

    /** 缩放、拖动后图片不留出白边，比控件小的方向保持居中 */
    private void checkBorder() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's bounds through the matrix to get its current on-screen rectangle.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        // Along an axis where the image is at least as large as the view, any gap at an edge is
        // closed; otherwise the image is centred. Example: width 500 in a 1080 view with right
        // edge 700 gives dx = 540 - 700 + 250 = 90, so the image spans 290..790.
        if (rect.width() >= width) {
            if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
        } else {
            dx = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        } else {
            dy = height / 2f - rect.bottom + rect.height() / 2f;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch stops a two-finger zoom from also counting
        // as a scroll or a double tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // super.onTouchEvent is never called, so a standard OnClickListener does not fire; clicks
        // arrive only through the ClickCallback setters.
        return true;
    }

    /** 单击、长按回调 */
    public interface ClickCallback {
        void onClick();
    }
}
