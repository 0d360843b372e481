/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSTraceEngine (networkbench / Tingyun
 * APM, not served). Nothing is traced.
 */
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }
}
