/*
 * Clips the normal ImageView drawing to a rounded rectangle, or to an oval, inside the padding,
 * and then strokes an optional border on top. Radius, border width, border colour and the oval
 * flag are read once from XML attributes in the constructor. onDraw rebuilds the clip path and
 * rectangle on every pass from the current size and padding.
 */
package com.alvotro.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvotro.vcloud.R;

/**
 * 圆角/圆形图片（头像），属性见 R.styleable.RoundImageView：
 * corner_radius 圆角半径，border_width/border_color 描边，oval 为圆形
 */
public class RoundedImageView extends ImageView {

    public static final float DEFAULT_RADIUS = 0f;
    public static final float DEFAULT_BORDER_WIDTH = 0f;

    private float mCornerRadius = DEFAULT_RADIUS;
    private float mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mBorderColor = 0xFF000000;
    protected boolean mOval = false;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This constructor reads no attributes, so the view uses the field defaults: zero radius, no
     * border and no oval, which means a plain rectangular clip.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
        // The -1 fallback marks an attribute that was not set and is normalised to the default
        // below.
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_corner_radius, -1);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_border_width, -1);
        // 负值按默认值处理
        if (mCornerRadius < 0) {
            mCornerRadius = DEFAULT_RADIUS;
        }
        if (mBorderWidth < 0) {
            mBorderWidth = DEFAULT_BORDER_WIDTH;
        }
        mBorderColor = a.getColor(R.styleable.RoundImageView_border_color, mBorderColor);
        mOval = a.getBoolean(R.styleable.RoundImageView_oval, false);
        a.recycle();
        // Stroke style makes drawOval and drawRoundRect outline the shape instead of filling over
        // the image.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mRect is reset here on every draw, so the inset applied for the border never accumulates
        // across frames.
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // The clip is restored before the border is drawn, so it only limits the image.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps the whole
            // stroke inside the padded area. Example: 100x100 with a 4px border gives a rect of
            // 2..98, and the stroke covers 0..100.
            float half = mBorderWidth / 2;
            mRect.inset(half, half);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            if (mOval) {
                canvas.drawOval(mRect, mBorderPaint);
            } else {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }
}
