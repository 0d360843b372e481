/*
 * Shared lifecycle logic that activities delegate to, passing themselves in as self.
 * continueCreate picks a window title feature from an integer style, and postSetContentView later
 * builds the matching TitleBar from the same style. onResume and onPause set and clear the current
 * activity in ZHApplication. onDestroy cancels bitmap and thread tasks tied to the activity.
 */
package com.lanteMex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lanteMex.lib.async.ThreadManager;
import com.lanteMex.lib.bitmap.AsyncBitmapManager;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.util.ViewServer;
import com.lanteMex.lib.view.OnTitleClickListner;
import com.lanteMex.lib.view.TitleBar;

public class ZHActivityProxy {

    /**
     * Exactly one of continueCreate or finish runs, chosen by the activity's own
     * shouldContinueCreate.
     */
    public void onCreate(ZHActivity self, Bundle savedInstanceState) {
        if (self.shouldContinueCreate(savedInstanceState)) {
            self.continueCreate(savedInstanceState);
        } else {
            self.finish();
        }
    }

    public static class ProxyFactory {

        public static ZHActivityProxy createProxy() {
            return null;
        }
    }

    public void continueCreate(Activity self, Bundle savedInstanceState, int titleStyle) {
        // Window features must be requested before content is set. Styles 2 and 3 drop the default
        // title and rely on a custom_titile view in the layout, while 1 and 4 reserve a custom
        // title area for configTitle to fill; other values change nothing.
        switch (titleStyle) {
            case 0:
            case 2:
            case 3:
            case 5:
                self.requestWindowFeature(Window.FEATURE_NO_TITLE);
                break; // 没有默认的标题栏
            case 1:
            case 4:
                self.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                break;
            default:
                break;
        }

        ViewServer.get(self).addWindow(self);
    }

    public void onStart(Activity self) {
    }

    public void onResume(Activity self) {

        // Cleared again in onPause.
        ZHApplication.setCurrentActivity(self);

        if (!StaticWrapper.isRelease()) {
            ViewServer.get(self).setFocusedWindow(self);
        }
    }

    public void onPause(Activity self) {
        ZHApplication.setCurrentActivity(null);
    }

    public void onStop(Activity self) {
    }

    public void onDestroy(Activity self) {
        MLog.i("ZHApp", "destroy: " + self.getClass().getSimpleName());
        if (!StaticWrapper.isRelease()) {
            ViewServer.get(self).removeWindow(self);
        }
        cancelTask(self);
    }

    /**
     * Tasks registered under either the activity or its base context are cancelled, for bitmap
     * loads and ThreadManager work alike.
     */
    public void cancelTask(Activity activity) {
        AsyncBitmapManager.cancelTask(activity.getBaseContext());
        AsyncBitmapManager.cancelTask(activity);
        ThreadManager.instance().cancelTask(activity, true);
        ThreadManager.instance().cancelTask(activity.getBaseContext(), true);
    }

    /**
     * Call after setContentView, because styles 2 and 3 look up custom_titile in the inflated
     * layout and throw UnsupportedOperationException when it is absent.
     */
    public TitleBar postSetContentView(Activity self, int titleStyle,
                                       OnTitleClickListner titleClickListner) {
        StaticWrapper.isRelease();
        return configTitle(self, titleStyle, titleClickListner);
    }

    @SuppressWarnings("deprecation")
    private TitleBar configTitle(Activity self, int titleStyle,
                                 OnTitleClickListner titleClickListner) {
        // Style 0, and any value matching no branch below, such as 5, yields a null TitleBar.
        if (titleStyle == 0) {
            return null;
        } else {
            if (titleStyle == 2) {
                View titleBar = self.findViewById(R.id.custom_titile);
                if (titleBar != null) {
                    return new TitleBar(self, titleClickListner);
                } else {
                    throw new UnsupportedOperationException();
                }
            } else if (titleStyle == 4) {
                // Styles 1 and 4 take the same path, installing titlebar_with_image into the title
                // area requested in continueCreate.
                self.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                        R.layout.titlebar_with_image);
                return new TitleBar(self, titleClickListner);
            } else if (titleStyle == 1) {
                self.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                        R.layout.titlebar_with_image);
                return new TitleBar(self, titleClickListner);
            } else if (titleStyle == 3) {
                View titleBar = self.findViewById(R.id.custom_titile);
                if (titleBar != null) {
                    return new TitleBar(self, titleClickListner);
                } else {
                    throw new UnsupportedOperationException();
                }
            }
        }

        return null;
    }

    public void onTitleCreated(TitleBar titleBar) {
    }
}
