/*
 * Stand-in for com.networkbench.agent.impl.background.NBSApplicationStateMonitor (networkbench /
 * Tingyun APM, not served). Nothing is monitored: the reports do nothing.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
