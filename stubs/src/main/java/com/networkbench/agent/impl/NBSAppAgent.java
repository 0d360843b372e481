/*
 * Stand-in for com.networkbench.agent.impl.NBSAppAgent, the set-up of the networkbench (Tingyun)
 * APM agent, which no registry serves. No agent runs: set-up does nothing.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {
    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
