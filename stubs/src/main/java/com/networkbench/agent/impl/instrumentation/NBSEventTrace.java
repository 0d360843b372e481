/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSEventTrace (networkbench / Tingyun
 * APM, not served). Events are not traced: the calls do nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.MotionEvent;
import android.view.View;

public class NBSEventTrace {
    public static void onClickEvent(View view) {
    }

    public static void onTouchEvent(View view, MotionEvent event) {
    }
}
