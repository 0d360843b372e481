/*
 * Bundles a request's URL, parameters and headers, all fixed at construction, with a public
 * writable priority that starts at 0.
 */
package com.lanteMex.lib.async.http;

import java.util.Map;

public class RequestContext {
	public int priority = 0;
	private String url;
	private RequestParams params;
	private Map<String, String> headers;

	public RequestContext(String url, RequestParams params,
			Map<String, String> headers) {
		this.url = url;
		this.params = params;
		this.headers = headers;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}

}
