/*
 * Base for activities that can share, either to a platform given by an int code or to a list of
 * group ids; subclasses supply both. It extends plain Activity and reports to the NBS agent
 * itself. It starts a trace in onCreate and reports start and stop to the application state
 * monitor.
 */
package com.alvotro.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

@NBSInstrumented
public abstract class HasShareActivity extends Activity implements TraceFieldInterface{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getClass().getSimpleName() gives the runtime subclass name, so each subclass is traced
        // and monitored under its own name.
        NBSTraceEngine.startTracing(getClass().getSimpleName());
    }

    public abstract void shareToPlatform(int platform);

    public abstract void shareToGroup(List<Long> group);

    @Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
    }
}
