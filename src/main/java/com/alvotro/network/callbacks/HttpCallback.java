/*
 * Receives either the parsed reply or a failure kind together with the exception behind it.
 */
package com.alvotro.network.callbacks;

import com.alvotro.network.request.RequestFailure;

/**
 * Result of an AlvotroRequest: the parsed reply, or why there is none.
 */
public interface HttpCallback<T> {
    void onResponse(T response);

    void onFailure(RequestFailure failure, Exception ex);
}
