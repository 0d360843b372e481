/*
 * Keeps a process-wide record of open activities in one static stack, which the base activities
 * fill and empty in onCreate and onDestroy. The finish methods loop over a copy of the stack,
 * because finishing removes entries from the real stack while the loop runs. They call finish()
 * only on activities that are not already finishing.
 */
package com.alvotro.ui.activity.base;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用的Activity栈：BaseActivity/BaseFragmentActivity创建时入栈，销毁时出栈
 */
public class AppManager {

    /**
     * Static and shared by all callers; the singleton instance holds no state of its own.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定类的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : activityStackCopy()) {
            if (activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    /**
     * 结束栈顶的count个Activity
     */
    public void finishActivity(int count) {
        Stack<Activity> copy = activityStackCopy();
        // pop takes the most recently added activity first; a count of 5 with 3 entries finishes
        // all 3 and stops when the copy is empty.
        for (int i = 0; i < count && !copy.isEmpty(); i++) {
            finish(copy.pop());
        }
    }

    /**
     * 退出应用：结束所有Activity
     */
    public void AppExit(Context context) {
        for (Activity activity : activityStackCopy()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at the end, since the loop above finishes activities without removing them from
        // the stack.
        activityStack.clear();
    }

    private void finish(Activity activity) {
        activityStack.remove(activity);
        // Skips activities that are already finishing, so finish() is not called a second time
        // through this path.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    private Stack<Activity> activityStackCopy() {
        Stack<Activity> copy = new Stack<Activity>();
        copy.addAll(activityStack);
        return copy;
    }
}
