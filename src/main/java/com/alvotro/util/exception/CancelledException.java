/*
 * A checked AlvotroException subtype that declares no constructors, so it only has the implicit
 * one and carries no message or cause.
 */
package com.alvotro.util.exception;

/**
 * 用于表示任务被取消的异常
 *
 */
public class CancelledException extends AlvotroException {
	private static final long serialVersionUID = 1L;
}
