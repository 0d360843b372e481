/*
 * Sets the parent's mOval flag after each constructor, so whatever the base class read from the
 * attributes, the image is always drawn oval.
 */
package com.alvotro.vcloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;

import com.alvotro.ui.view.RoundedImageView;

/**
 * 圆形头像: a RoundedImageView that is always oval.
 */
public class CircularImage extends RoundedImageView {

    public CircularImage(Context context) {
        super(context);
        mOval = true;
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOval = true;
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mOval = true;
    }
}
