/*
 * Pairs a failure's response text with its throwable; both are fixed at construction.
 */
package com.lanteMex.lib.async.http;

public class Failture {
	private String content;
	private Throwable e;

	public Failture(String content, Throwable e) {
		this.content = content;
		this.e = e;
	}

	public String getContent() {
		return content;
	}

	public Throwable getException() {
		return e;
	}
}
