/*
 * Stand-in for com.networkbench.agent.impl.instrumentation.NBSInstrumentation (networkbench /
 * Tingyun APM, not served): the connection is returned as it is, the request is executed as the
 * HttpClient call it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URLConnection;

public class NBSInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }

    public static <T> T execute(HttpClient httpClient, HttpUriRequest request,
                                ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        return httpClient.execute(request, responseHandler);
    }
}
