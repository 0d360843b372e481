/*
 * Base activity that registers itself with AppManager for its lifetime and tints the status bar
 * with the title bar color unless a subclass opted out. The opt-out flag is read inside onCreate,
 * so setHasSelfTitle only takes effect when it is called before super.onCreate.
 */
package com.alvotro.ui.activity.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.alvotro.vcloud.R;

/**
 * 页面基类：登记到AppManager；默认把状态栏染成标题栏颜色，自带标题样式的页面在super.onCreate之前调用setHasSelfTitle()
 */
public class BaseActivity extends Activity {

    private boolean hasSelfTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        if (!hasSelfTitle) {
            setColor(R.color.titlebar_background);
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 页面自己处理标题区域，不使用默认的状态栏颜色
     */
    public void setHasSelfTitle() {
        hasSelfTitle = true;
    }

    /**
     * 设置状态栏颜色
     * @param colorRes 颜色资源id
     */
    public void setColor(int colorRes) {
        // Below Lollipop nothing is changed; the draw-system-bar flag is needed for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }
}
