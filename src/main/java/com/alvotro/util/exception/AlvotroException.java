/*
 * Defines the app's base checked exception, whose four constructors pass the message and cause
 * straight to Exception, so callers must declare or catch it.
 */
package com.alvotro.util.exception;

public class AlvotroException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlvotroException() {

	}

	public AlvotroException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AlvotroException(String detailMessage) {
		super(detailMessage);
	}

	public AlvotroException(Throwable throwable) {
		super(throwable);
	}

}
