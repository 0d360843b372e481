/*
 * A support-library fragment that reports its own start and stop to the NBSApplicationStateMonitor
 * singleton, passing the runtime simple class name, so each subclass is reported under its own
 * name.
 */
package com.alvotro.ui.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@SuppressLint("SetJavaScriptEnabled")
@NBSInstrumented
public class CloudWebViewFragment extends Fragment implements TraceFieldInterface {
    @Override
    public void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted(
                getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
    }
}
