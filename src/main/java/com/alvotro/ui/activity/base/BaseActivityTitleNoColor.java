/*
 * Keeps the default status bar by setting the opt-out flag before BaseActivity's onCreate reads
 * it.
 */
package com.alvotro.ui.activity.base;

import android.os.Bundle;

/**
 * 不设置状态栏颜色的页面基类(引导页、大图浏览)
 */
public class BaseActivityTitleNoColor extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHasSelfTitle();
        super.onCreate(savedInstanceState);
    }
}
