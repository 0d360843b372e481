/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSInstrumentation (networkbench /
 * Tingyun APM, not served): the connection is returned as it is.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
