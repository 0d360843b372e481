/*
 * Never intercepts or consumes touch events, so swipes cannot change the page, gestures reach the
 * child views, and pages change only through setCurrentItem.
 */
package com.alvotro.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页使用的ViewPager，禁止左右滑动切换，只能通过底部的tab切换页面
 */
public class UnScrollViewPager extends ViewPager {

    public UnScrollViewPager(Context context) {
        super(context);
    }

    public UnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，事件交给子view（列表、webview）处理
        return false;
    }

    /**
     * Returning false for the down event means the pager receives no further events of that
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不响应滑动
        return false;
    }
}
