/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSInstrumented (networkbench / Tingyun
 * APM, not served): the annotation its build plugin puts on instrumented classes.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
