/*
 * FragmentActivity base that keeps itself in AppManager's stack from onCreate until onDestroy,
 * without the status bar tinting that BaseActivity does.
 */
package com.alvotro.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的页面基类，登记到AppManager
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
