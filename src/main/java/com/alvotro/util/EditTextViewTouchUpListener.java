/*
 * Single-method touch callback taking the view and its MotionEvent and returning a boolean.
 */
package com.alvotro.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * EditText 的触摸事件回调
 */
public interface EditTextViewTouchUpListener<T> {
	boolean onTouch(View v, MotionEvent event);
}
