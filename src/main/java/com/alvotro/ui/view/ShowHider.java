package com.alvotro.ui.view;

import android.view.View;

/**
 * 列表滚动时用来隐藏/显示的悬浮按钮及其触发方式（由下拉刷新列表持有）
 */
public class ShowHider {

    /** 被控制显示和隐藏的按钮 */
    private final View mButton;
    /** 触发方式 */
    private final int mType;

    public ShowHider(View button, int type) {
        this.mButton = button;
        this.mType = type;
    }
}
