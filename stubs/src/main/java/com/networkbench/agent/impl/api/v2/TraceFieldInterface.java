/*
 * Stand-in for com.networkbench.agent.impl.api.v2.TraceFieldInterface (networkbench / Tingyun APM,
 * not served): a marker for instrumented activities and fragments.
 */
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
