package com.alvotro.network.videbovolley.toolbox;

import com.alvotro.network.videbovolley.AuthFailureError;
import com.alvotro.network.videbovolley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
    /**
     * Performs an HTTP request
     *
     * @param request Request to process
     * @param additionalHeaders Additional headers to be sent together with
     *                          {@link Request#getHeaders()}
     * @return The HTTP response
     */
    public HttpResponse performRequest(Request<?> request,
                                       Map<String, String> additionalHeaders) throws IOException,
            AuthFailureError;
}
